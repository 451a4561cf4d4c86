/*
 * Result of a composite analyzer run, created only through its two static factories. The success
 * form stores the results map, any error info and timings. The error form stores just the id and
 * error info, leaving results and timings null. Fields are private and final and are read through
 * getters only.
 */
package com.vallalor.loom.rest.api.analyzerRequest;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.rest.api.ErrorInfo;

import java.util.Map;

public class CompositeAnalyzerResponse {
    private final String uuid;
    private final Map<String, AnalysisResult> analyzerResults;
    private final ErrorInfo errorInfo;
    private final FlowOperationTimings timings;

    private CompositeAnalyzerResponse(String uuid,
                                      Map<String, AnalysisResult> analyzerResults,
                                      ErrorInfo errorInfo,
                                      FlowOperationTimings timings) {
        this.uuid = uuid;
        this.analyzerResults = analyzerResults;
        this.timings = timings;
        this.errorInfo = errorInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public Map<String, AnalysisResult> getAnalyzerResults() {
        return analyzerResults;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public FlowOperationTimings getTimings() {
        return timings;
    }

    public static CompositeAnalyzerResponse createSuccessResponse(String uuid,
                                                                  Map<String, AnalysisResult> analyzerResults,
                                                                  ErrorInfo errorInfo,
                                                                  FlowOperationTimings timings) {
        // errorInfo is passed through unchanged, so a success response can hold both results and
        // an error.
        return new CompositeAnalyzerResponse(uuid, analyzerResults, errorInfo, timings);
    }

    public static CompositeAnalyzerResponse createErrorResponse(String uuid,
                                                                ErrorInfo errorInfo
    ) {
        // Results and timings are null here, so getAnalyzerResults and getTimings return null for
        // an error response.
        return new CompositeAnalyzerResponse(uuid, null, errorInfo, null);
    }
}
