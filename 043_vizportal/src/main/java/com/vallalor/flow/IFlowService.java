package com.vallalor.flow;

import com.elverel.domain.content.protobuf.EmbedModeSelection;
import com.elverel.domain.content.protobuf.FlowEmbedModeMetadata;
import com.elverel.domain.content.protobuf.FlowOutputStep;
import com.elverel.domain.content.protobuf.FlowParameter;
import com.elverel.domain.content.protobuf.RunFlowRequest;
import com.vallalor.flow.grpc.v1.FlowServiceGrpc;
import com.vallalor.flow.grpc.v1.GetFlowOutputStepsResponse;
import com.vallalor.flow.grpc.v1.GetFlowParametersResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

import java.util.List;

/**
 * Client of the content server's flow service; ProxyClientFactory makes it.
 */
@GrpcRemotableService(serviceName = "flowservice", grpcServiceClass = FlowServiceGrpc.class)
public interface IFlowService {

    /** How a flow run treats the outputs it already wrote. */
    enum RunMode {
        full,
        incremental
    }

    /**
     * A workgroup session token for the owner of a flow, so the flow processor can act as that
     * user.
     */
    String generateWorkgroupSessionTokenForFlowOwner(@GrpcRemotableParam("user_id") long userId);

    FlowRunSpecContext getFlowRunSpecContext(@GrpcRemotableParam("flow_run_spec_id") long flowRunSpecId,
                                             @GrpcRemotableParam("task_id") long taskId);

    FlowRunSpecContext getFlowRunContext(@GrpcRemotableParam("flow_id") long flowId);

    Flow getFlowByLuid(@GrpcRemotableParam("flow_luid") String flowLuid);

    @GrpcRemotableMethod(responseConverterFunctionName = "toOutputSteps")
    List<FlowOutputStep> getFlowOutputSteps(@GrpcRemotableParam("flow_luid") String flowLuid);

    @GrpcRemotableMethod(responseConverterFunctionName = "toParameters")
    List<FlowParameter> getFlowParameters(@GrpcRemotableParam("flow_luid") String flowLuid);

    FlowEmbedModeMetadata getFlowConnectionsEmbedModeMetadata(@GrpcRemotableParam("flow_luid") String flowLuid);

    FlowEmbedModeMetadata setFlowConnectionsEmbedMode(@GrpcRemotableParam("flow_luid") String flowLuid,
                                                      @GrpcRemotableParam("embed_mode") EmbedModeSelection embedMode);

    /** Starts a run of the flow; returns the id of the run's job. */
    String runFlow(RunFlowRequest request);

    static List<FlowOutputStep> toOutputSteps(GetFlowOutputStepsResponse response) {
        return response.getOutputStepsList();
    }

    static List<FlowParameter> toParameters(GetFlowParametersResponse response) {
        return response.getParametersList();
    }
}
