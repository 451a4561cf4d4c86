/*
 * Deserialized body of a document validation request, built by Jackson through the annotated
 * constructor so the final fields are set once. It carries the document, a file path, parameter
 * overrides, and which outputs to check.
 */
package com.vallalor.loom.rest.api.loomDocValidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.LoomDoc;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class LoomDocValidationRequest {

    private String filePath;
    private final LoomDoc loomDoc;
    /**
     * A missing JSON property leaves this false, since a primitive cannot hold null.
     */
    private final boolean validateOutputOverwriteStatus;
    private final Map<String, String> parameterOverrides;
    /**
     * Null when the JSON omits the list, so callers must check it before iterating.
     */
    @Nullable
    private final List<String> outputNodesToValidate;

    @JsonCreator
    public LoomDocValidationRequest(
        @JsonProperty("filePath") String filePath,
        @JsonProperty("loomDoc") LoomDoc loomDoc,
        @JsonProperty("validateOutputOverwriteStatus") boolean validateOutputOverwriteStatus,
        @JsonProperty("outputNodesToValidate") List<String> outputNodesToValidate,
        @JsonProperty("parameterOverrides") Map<String, String> parameterOverrides) {

        // References are kept as passed, so the list and the map are shared with whoever built
        // them.
        this.filePath = filePath;
        this.loomDoc = loomDoc;
        this.validateOutputOverwriteStatus = validateOutputOverwriteStatus;
        this.outputNodesToValidate = outputNodesToValidate;
        this.parameterOverrides = parameterOverrides;
    }

    public String getFilePath() { return this.filePath; }

    public LoomDoc getLoomDoc() {
        return this.loomDoc;
    }

    public boolean getValidateOutputOverwriteStatus() { return this.validateOutputOverwriteStatus; }

    public List<String> getOutputNodesToValidate() { return this.outputNodesToValidate; }

    public Map<String, String> getParameterOverrides() { return this.parameterOverrides; }
}
