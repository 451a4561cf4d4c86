/*
 * Serializable snapshot of a cache request: its id, status, per-analyzer results, errors and
 * timings. Every field may be null except errorInfo, which the constructor replaces with an empty
 * ErrorInfo when it is missing. The static helper turns an analyzer/result list into the
 * name-keyed map the constructor takes. Jackson records the type name under
 * "cacheRequestStateType".
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Cache request state with analyzer results, errors and timings.
 */
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY, property="cacheRequestStateType")
public class CacheRequestState {
    @Nullable
    @JsonProperty("uuid")
    public final UUID uuid;

    @Nullable
    @JsonProperty("status")
    public final Status status;

    @Nullable
    @JsonProperty("analyzerResults")
    public final Map<String, AnalysisResult> analyzerResults;

    @Nullable
    @JsonProperty("errorInfo")
    public final ErrorInfo errorInfo;

    @Nullable
    @JsonProperty("timings")
    public final FlowOperationTimings timings;

    /**
     * Jackson uses this constructor for deserialization, so a JSON object without "errorInfo"
     * still ends up with an empty one.
     */
    @JsonCreator
    public CacheRequestState(
        @Nullable @JsonProperty("uuid") UUID uuid,
        @Nullable @JsonProperty("status") Status status,
        @Nullable @JsonProperty("analyzerResults") Map<String, AnalysisResult> analyzerResults,
        @Nullable @JsonProperty("errorInfo") ErrorInfo errorInfo,
        @Nullable @JsonProperty("timings") FlowOperationTimings timings) {
        this.uuid = uuid;
        this.status = status;
        this.analyzerResults = analyzerResults;
        this.timings = timings;
        // Readers can always walk errorInfo's lists and maps without a null check on errorInfo. A
        // missing value becomes an empty list and two empty maps.
        if (errorInfo == null) {
            this.errorInfo = new ErrorInfo(ImmutableList.of(), ImmutableMap.of(), ImmutableMap.of());
        }
        else {
            this.errorInfo = errorInfo;
        }
    }

    /**
     * Builds a mutable HashMap keyed by each analyzer's name, and an empty list gives an empty
     * map. When two analyzers share a name, the later entry overwrites the earlier one. For
     * example, [A→r1, B→r2, A→r3] gives {A=r3, B=r2}.
     */
    public static Map<String, AnalysisResult> resultsFromAnalyzerAndResults(List<AnalyzerAndResult> analyzerAndResults) {
        Map<String, AnalysisResult> resultsMap = new HashMap<>();
        for (AnalyzerAndResult analyzerAndResult : analyzerAndResults) {
            resultsMap.put(analyzerAndResult.analyzer.getName(), analyzerAndResult.result);
        }
        return resultsMap;
    }
}
