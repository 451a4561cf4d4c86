/*
 * Result of a single analyzer request, built only through three static factories that fix which
 * fields are filled. A success response carries results, any error info and timings. A
 * cancellation carries only timings, with the cancel flag set. An error carries only the error
 * info. All fields are public and final, and the private constructor is annotated so Jackson can
 * rebuild an instance by matching each parameter to its property name.
 */
package com.vallalor.loom.rest.api.analyzerRequest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.rest.api.ErrorInfo;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson adds a type-id property named AnalyzerRequestResponse. Its value is the logical type
 * name, which by default is the unqualified class name when no explicit name is given.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "AnalyzerRequestResponse")
public class AnalyzerRequestResponse {
    @Nonnull @JsonProperty public final String uuid;
    @Nullable @JsonProperty public final Map<String, AnalysisResult> analyzerResults;
    @Nullable @JsonProperty public final ErrorInfo errorInfo;
    @Nullable @JsonProperty public final boolean isCancelled;
    @Nullable @JsonProperty public final FlowOperationTimings timings;

    private AnalyzerRequestResponse(@JsonProperty("uuid") final String uuid,
                                    @JsonProperty("analyzerResults") final Map<String, AnalysisResult> analyzerResults,
                                    @JsonProperty("errorInfo") final ErrorInfo errorInfo,
                                    @JsonProperty("isCancelled") final boolean isCancelled,
                                    @JsonProperty("timings") final FlowOperationTimings timings) {
        this.uuid = uuid;
        this.analyzerResults = analyzerResults;
        this.timings = timings;
        this.isCancelled = isCancelled;
        this.errorInfo = errorInfo;
    }

    public static AnalyzerRequestResponse createSuccessResponse(final String uuid,
                                                                final Map<String, AnalysisResult> analyzerResults,
                                                                final ErrorInfo errorInfo,
                                                                final FlowOperationTimings timings) {
        // The cancel flag is always false here, and errorInfo is passed through as given, so a
        // success response may still report an error alongside its results.
        return new AnalyzerRequestResponse(uuid, analyzerResults, errorInfo, false, timings);
    }

    public static AnalyzerRequestResponse createCancellationResponse(final String uuid,
                                                                     final FlowOperationTimings timings) {
        return new AnalyzerRequestResponse(uuid, null, null, true, timings);
    }

    public static AnalyzerRequestResponse createErrorResponse(final String uuid, final ErrorInfo errorInfo) {
        return new AnalyzerRequestResponse(uuid, null, errorInfo, false, null);
    }
}
