/*
 * Outcome of validating a document: per-key connection results, error details, the flow's full
 * metadata and, optionally, output overwrite status. Jackson builds it through the annotated
 * constructor and writes each field under its annotated name.
 */
package com.vallalor.loom.rest.api.loomDocValidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.rest.api.ErrorInfo;
import com.vallalor.loom.rest.api.schema.FullFlowMetadata;

import java.util.Map;

import javax.annotation.Nullable;

public class LoomDocValidationResult {
    /**
     * Keyed by string, with one connect-to-server result per entry; the map is stored as passed.
     */
    @JsonProperty("connectResults")
    private final Map<String, ConnectToServerResultPresModel> connectResults;
    @JsonProperty("errorInfo")
    private final ErrorInfo errorInfo;
    @JsonProperty("fullFlowMetadata")
    private final FullFlowMetadata fullFlowMetadata;
    /**
     * Null when overwrite status is absent from the JSON; it is the only non-final field, yet no
     * setter here changes it.
     */
    @Nullable
    @JsonProperty("outputOverwriteStatus")
    private Map<String, String> outputOverwriteStatus;

    @JsonCreator
    public LoomDocValidationResult(
        @JsonProperty("connectResults") Map<String, ConnectToServerResultPresModel> connectResults,
        @JsonProperty("errorInfo") ErrorInfo errorInfo,
        @JsonProperty("fullFlowMetadata") FullFlowMetadata fullFlowMetadata,
        @JsonProperty("outputOverwriteStatus") Map<String, String> outputOverwriteStatus) {

        // No argument is checked, so any field may be null.
        this.connectResults = connectResults;
        this.errorInfo = errorInfo;
        this.fullFlowMetadata = fullFlowMetadata;
        this.outputOverwriteStatus = outputOverwriteStatus;
    }

    public Map<String, ConnectToServerResultPresModel> getConnectResults() {
        return this.connectResults;
    }

    public ErrorInfo getErrorInfo() {
        return this.errorInfo;
    }

    public FullFlowMetadata getFullFlowMetadata() {
        return this.fullFlowMetadata;
    }

    /**
     * Callers must handle null before reading entries.
     */
    @Nullable
    public Map<String, String> getOutputOverwriteStatus() {
        return this.outputOverwriteStatus;
    }
}
