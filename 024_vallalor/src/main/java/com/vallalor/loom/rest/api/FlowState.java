/*
 * Carries the JSON form of a flow's state: the request fields kept by CacheRequestState plus an
 * optional domain and a schema. Jackson builds it through the annotated constructor. That
 * constructor hands uuid, status, analyzer results, error info and timings to the superclass and
 * keeps domain and schema itself. Every field is final, so the object does not change after it is
 * built.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.Schema;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FlowState extends CacheRequestState {
    @Nullable
    @JsonProperty("domain")
    public final Domain domain;

    @Nonnull
    @JsonProperty("schema")
    public final Schema schema;

    @JsonCreator
    public FlowState(
            @Nullable @JsonProperty("uuid") UUID uuid,
            @Nullable @JsonProperty("status") Status status,
            @Nullable @JsonProperty("errorInfo") ErrorInfo errorInfo,
            @Nullable @JsonProperty("domain") Domain domain,
            @Nullable @JsonProperty("analyzerResults") Map<String, AnalysisResult> analyzerResults,
            @Nullable @JsonProperty("schema") Schema schema,
            @Nullable @JsonProperty("timings") FlowOperationTimings timings) {
        // The superclass takes analyzer results before error info, the reverse of this
        // constructor's parameter order, so keep the arguments in this order when editing.
        super(uuid, status, analyzerResults, errorInfo, timings);
        this.domain = domain;
        this.schema = schema;
    }
}
