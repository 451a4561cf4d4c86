/*
 * Builds the response to a flow operation by packing a FlowState, kept in the state slot inherited
 * from CacheRequestResponse, together with optional metadata, node properties, timings and
 * execution plans. The two static factories both funnel through getEndpointFlowState, which turns
 * an engine result into a domain, analyzer results and a schema, and gives each state a fresh
 * random UUID. The error factory passes no result, so those parts stay null and the status is
 * marked Failed. Setters return this so a response can be filled in one chained expression.
 */
package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.execution.engine.LoomRunEndpointResult;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.rest.api.CacheRequestState;
import com.vallalor.loom.rest.api.Domain;
import com.vallalor.loom.rest.api.ErrorInfo;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.RunningStatus;
import com.vallalor.loom.rest.api.SampledState;
import com.vallalor.loom.rest.api.Status;
import com.vallalor.loom.rest.api.cacheRequest.CacheRequestResponse;
import com.vallalor.loom.rest.api.executionPlan.FlowExecutionPlans;
import com.vallalor.loom.rest.api.schema.FullFlowMetadata;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FlowOperationResponse extends CacheRequestResponse {
    @Nullable
    @JsonProperty
    private FullFlowMetadata fullFlowMetadata;

    @Nullable
    @JsonProperty
    private FlowNodeProperties flowNodeProperties;

    @Nullable
    @JsonProperty
    private FlowOperationTimings timings;

    @Nullable
    @JsonProperty
    private FlowExecutionPlans plans;

    @Nonnull
    public FlowState getFlowState() {
        // Casts the state inherited from CacheRequestResponse; if a state of another type was set
        // through the parent, this cast throws ClassCastException.
        return (FlowState) this.state;
    }

    public FlowOperationResponse setFlowState(@Nullable FlowState flowState) {
        this.setState(flowState);
        return this;
    }

    @Nullable
    public FullFlowMetadata getFullFlowMetadata() {
        return this.fullFlowMetadata;
    }

    public FlowOperationResponse setFullFlowMetadata(@Nullable FullFlowMetadata fullFlowMetadata) {
        this.fullFlowMetadata = fullFlowMetadata;
        return this;
    }

    @Nullable
    public FlowNodeProperties getFlowNodeProperties() {
        return this.flowNodeProperties;
    }

    public FlowOperationResponse setFlowNodeProperties(@Nullable FlowNodeProperties flowNodeProperties) {
        this.flowNodeProperties = flowNodeProperties;
        return this;
    }

    @Nullable
    public FlowOperationTimings getTimings() {
        return timings;
    }

    public FlowOperationResponse setTimings(@Nullable FlowOperationTimings timings) {
        this.timings = timings;
        return this;
    }

    @Nullable
    public FlowExecutionPlans getPlans() {
        return plans;
    }

    public FlowOperationResponse setPlans(@Nullable FlowExecutionPlans plans) {
        this.plans = plans;
        return this;
    }

    /**
     * Builds a Failed status for the given flow hash, stamped with System.nanoTime(), with an
     * empty string and SampledStateUnknown; no timings are attached to either the state or the
     * response.
     */
    public static FlowOperationResponse createErrorResponse(String flowHash, ErrorInfo errorInfo) {
        return new FlowOperationResponse()
                .setFlowState(getEndpointFlowState(null, UUID.randomUUID(), new Status(flowHash, null, RunningStatus.Failed, System.nanoTime(), null, "", SampledState.SampledStateUnknown), errorInfo, null));
    }

    /**
     * The same timings object goes both into the FlowState and onto the response itself, so the
     * two references point at one instance.
     */
    public static FlowOperationResponse createSuccessResponse(LoomRunEndpointResult result, Status status, ErrorInfo errorInfo, FlowOperationTimings timings) {
        return new FlowOperationResponse()
                .setFlowState(getEndpointFlowState(result, UUID.randomUUID(), status, errorInfo, timings))
                .setTimings(timings);
    }

    private static FlowState getEndpointFlowState(LoomRunEndpointResult result, UUID uuid, Status status, ErrorInfo errorInfo, FlowOperationTimings timings) {
        Domain domain = null;
        Map<String, AnalysisResult> analyzerResult = null;
        Schema schema = null;

        // A null result skips all three lookups, leaving domain, analyzer results and schema null
        // in the FlowState.
        if (result != null) {
            domain = getEndpointDomain(result);
            analyzerResult = CacheRequestState.resultsFromAnalyzerAndResults(result.getAnalyzerResults());
            schema = result.getSchema();
        }

        return new FlowState(uuid, status, errorInfo, domain, analyzerResult, schema, timings);
    }

    private static Domain getEndpointDomain(LoomRunEndpointResult result) {
        if (result == null) {
            return null;
        }
        // System.nanoTime() is a monotonic counter, not wall-clock time, so this stamp only
        // compares with other nanoTime readings in the same JVM.
        return new Domain(System.nanoTime(), result.getBinningResults());
    }
}
