/*
 * Declares the flow operations the rest of the code relies on: reading flows and their run
 * context, listing output steps and parameters, reading and changing how connection credentials
 * are embedded, and starting runs. Only the first four lookups declare checked exceptions.
 */
package com.vallalor.loom.grpc;

import com.vallalor.flow.FlowRunSpecContext;
import com.vallalor.flow.IFlowService;
import com.vallalor.loom.floweditor.resources.model.batches.FlowOutputStep;
import com.vallalor.loom.floweditor.resources.model.batches.FlowParameter;
import com.vallalor.loom.floweditor.services.flows.Flow;
import com.vallalor.loom.floworchestration.context.FlowOrchestrationContext;
import com.elverel.domain.content.protobuf.EmbedModeSelection;
import com.elverel.domain.content.protobuf.FlowEmbedModeMetadata;

import java.util.List;
import java.util.Map;

public interface FlowServiceClient {
    FlowRunSpecContext getFlowRunSpecContext(long flowRunSpecId, long taskId) throws Exception;

    Flow getFlowByLuid(String siteLuid, String flowLuid) throws Exception;

    String getFlowNameByLuid(String flowLuid) throws Exception;

    /**
     * Same lookup as getFlowByLuid, but the result is meant for editing a draft.
     */
    Flow getFlowByLuidForDraft(String siteLuid, String flowLuid) throws Exception;

    FlowOrchestrationContext getFlowOrchestrationContextForFlow(long flowId);

    List<FlowOutputStep> getFlowOutputSteps(String flowLuid);

    List<FlowParameter> getFlowParameters(String flowLuid);

    FlowEmbedModeMetadata getFlowConnectionsEmbeddingMetadata(String flowLuid);

    FlowEmbedModeMetadata setFlowConnectionsEmbeddingMode(String flowLuid, EmbedModeSelection shouldEmbedCreds);

    /**
     * Starts a run limited to the given output steps. Parameter overrides are keyed by parameter
     * guid, and the string the service sends back is returned.
     */
    String runFlow(String flowLuid, List<String> outputStepGuids, Map<String, String> parameterOverrides, IFlowService.RunMode runMode);

    /**
     * Starts a run that names no output steps.
     */
    String runFlow(String flowLuid, Map<String, String> parameterOverrides, IFlowService.RunMode runMode);
}
