/*
 * Implements the flow client over a gRPC proxy built once in the constructor, converting between
 * the service's protobuf types and the editor's model types. The two context lookups go through
 * the robust gRPC retry policy and log an error once retries run out. Every other call goes
 * straight to the proxy, so its failures reach the caller unchanged. Full flow reads join two
 * sources: the service supplies the flow record, and the registry helper supplies the document
 * stored under that flow's data id.
 */
package com.vallalor.loom.grpc;

import com.vallalor.flow.FlowRunSpecContext;
import com.vallalor.flow.IFlowService;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.ReadOptions;
import com.vallalor.loom.floweditor.resources.model.batches.FlowOutputStep;
import com.vallalor.loom.floweditor.resources.model.batches.FlowParameter;
import com.vallalor.loom.floweditor.services.flows.Flow;
import com.vallalor.loom.floworchestration.context.FlowOrchestrationContext;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;
import com.vallalor.loom.utils.RetryPolicies;
import com.elverel.domain.content.protobuf.EmbedModeSelection;
import com.elverel.domain.content.protobuf.FileType;
import com.elverel.domain.content.protobuf.FlowEmbedModeMetadata;
import com.elverel.domain.content.protobuf.RunFlowRequest;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.jodah.failsafe.Failsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowServiceClientImpl implements FlowServiceClient {

    private static final Logger logger = LoggerFactory.getLogger(FlowServiceClientImpl.class);

    @Nonnull
    private final FlowRegistryHelper flowRegistryHelper;

    /**
     * Proxy for the flow service, shared by every method. The retried methods call it again on
     * each attempt.
     */
    private final IFlowService client;

    public FlowServiceClientImpl(@Nonnull IGrpcClientProvider grpcClientProvider,
                                           @Nonnull FlowRegistryHelper flowRegistryHelper) {
        this.flowRegistryHelper = flowRegistryHelper;
        this.client = grpcClientProvider.constructClient(IFlowService.class);
    }

    @Override
    public FlowRunSpecContext getFlowRunSpecContext(long flowRunSpecId, long taskId)  {
        // Failsafe repeats the call as far as the policy allows. When retries run out, the failure
        // is logged here and then still surfaces from get, so the caller sees it.
        return Failsafe
                .with(RetryPolicies.ROBUST_GRPC_RETRY_POLICY)
                .onRetriesExceeded(failure -> logger.error("Failed to getFlowRunSpecContext", failure))
                .get((executionContext) -> client.getFlowRunSpecContext(flowRunSpecId, taskId));
    }

    @Override
    public Flow getFlowByLuid(String siteLuid, String flowLuid) throws Exception {
        // Passes an empty option set, so the registry reads the document with no extra read
        // options.
        return getFlowByLuidInternal(siteLuid, flowLuid, EnumSet.noneOf(ReadOptions.class));
    }

    @Override
    public String getFlowNameByLuid(String flowLuid) {
        // Takes no site and does no registry read, so it is one remote call with no retry around
        // it.
        com.vallalor.flow.Flow flow = (client.getFlowByLuid(flowLuid));
        return flow.getName();
    }

    @Override
    public Flow getFlowByLuidForDraft(String siteLuid, String flowLuid) throws Exception {
        // Same read as getFlowByLuid, except the registry is asked to use relative paths for
        // packaged files.
        return getFlowByLuidInternal(siteLuid, flowLuid, EnumSet.of(ReadOptions.UseRelativePathsForPackagedFiles));
    }

    @Override
    public FlowOrchestrationContext getFlowOrchestrationContextForFlow(long flowId) {
        // Calls getFlowRunContext, which takes only the flow id, unlike getFlowRunSpecContext. The
        // result is wrapped in a new orchestration context.
        FlowRunSpecContext flowRunSpecContext = Failsafe
                .with(RetryPolicies.ROBUST_GRPC_RETRY_POLICY)
                .onRetriesExceeded(failure -> logger.error("Failed to getFlowOrchestrationContextForFlow", failure))
                .get((executionContext) -> client.getFlowRunContext(flowId));
        return new FlowOrchestrationContext(flowRunSpecContext);
    }

    @Override
    public List<FlowOutputStep> getFlowOutputSteps(String flowLuid) {
        var outputSteps = client.getFlowOutputSteps(flowLuid);
        // Copies only id and luid from each protobuf step into a model step, keeping the service's
        // order. An empty response gives an empty list.
        return outputSteps
                .stream()
                .map(outputStepGrpc -> new FlowOutputStep.Builder()
                        .setId(outputStepGrpc.getId())
                        .setLuid(outputStepGrpc.getLuid())
                        .build())
                .collect(Collectors.toList());
    }

    @Override
    public List<FlowParameter> getFlowParameters(String flowLuid) {
        var parameters = client.getFlowParameters(flowLuid);
        // Same mapping as for output steps, carrying only guid and luid for each parameter.
        return parameters
                .stream()
                .map(parameterGrpc -> new FlowParameter.Builder()
                        .setGuid(parameterGrpc.getGuid())
                        .setLuid(parameterGrpc.getLuid())
                        .build())
                .collect(Collectors.toList());
    }

    @Override
    public FlowEmbedModeMetadata getFlowConnectionsEmbeddingMetadata(String flowLuid) {
        return client.getFlowConnectionsEmbedModeMetadata(flowLuid);
    }

    @Override
    public FlowEmbedModeMetadata setFlowConnectionsEmbeddingMode(String flowLuid, EmbedModeSelection shouldEmbedCreds) {
        return client.setFlowConnectionsEmbedMode(flowLuid, shouldEmbedCreds);
    }

    @Override
    public String runFlow(String flowLuid, List<String> outputStepGuids, Map<String, String> parameterOverrides, IFlowService.RunMode runMode) {
        // A typed null means no output-step filter. It stays null when outputStepGuids is null,
        // and then no steps are added to the request.
        var flowOutputStepsProto = (List<com.elverel.domain.content.protobuf.FlowOutputStep>)null;
        if(outputStepGuids != null) {
            // Each guid becomes a step whose step id is that guid. An empty list gives an empty
            // filter, not null.
            flowOutputStepsProto = outputStepGuids.stream()
                .map(guid -> com.elverel.domain.content.protobuf.FlowOutputStep.newBuilder().setStepId(guid).build())
                .collect(Collectors.toList());
        }
        // parameterOverrides is streamed without a null check, so it must not be null. Each key
        // becomes the guid and each value the override value: {p1=10} yields one parameter with
        // guid p1 and override 10. A null key or value fails in the protobuf setter.
        var parameterOverridesProto = parameterOverrides.entrySet()
                .stream()
                .map(entry -> com.elverel.domain.content.protobuf.FlowParameter.newBuilder()
                        .setGuid(entry.getKey())
                        .setOverrideValue(entry.getValue())
                        .build())
                .collect(Collectors.toList());

        var protoBuilder = RunFlowRequest.newBuilder()
                .setRunMode(convertRunMode(runMode))
                .setFlowLuid(flowLuid)
                .addAllParameterOverrides(parameterOverridesProto);

        // Added only when a filter was given, so a caller passing null gets a request with no
        // steps.
        if(flowOutputStepsProto != null) {
            protoBuilder.addAllFlowOutputSteps(flowOutputStepsProto);
        }

        RunFlowRequest runFlowRequest = protoBuilder.build();

        return client.runFlow(runFlowRequest);
    }

    private com.elverel.domain.content.protobuf.RunMode convertRunMode(IFlowService.RunMode runMode) {
        // Only incremental maps to INCREMENTAL. Every other value, including null, falls through
        // to FULL.
        if (runMode == IFlowService.RunMode.incremental) {
            return com.elverel.domain.content.protobuf.RunMode.INCREMENTAL;
        }
        // Default to running a full flow
        return com.elverel.domain.content.protobuf.RunMode.FULL;
    }

    @Override
    public String runFlow(String flowLuid, Map<String, String> parameterOverrides,
                          IFlowService.RunMode runMode) {
        // Passes null output steps, so the request names none.
        return runFlow(flowLuid, null, parameterOverrides, runMode);
    }

    private Flow getFlowByLuidInternal(String siteLuid, String flowLuid,
                                       EnumSet<ReadOptions> readOptions) throws Exception {
        // The flow record is fetched without the site. siteLuid is used only for the registry
        // lookup, which is keyed by the record's data id.
        com.vallalor.flow.Flow flow = client.getFlowByLuid(flowLuid);
        String flowId = flow.getDataId();
        MaestroDocument doc = flowRegistryHelper.retrieveMaestroDocFromRegistry(siteLuid, flowId, readOptions);
        FileType fileType = flow.getFileType();
        // TFL maps to tfl, and every other file type is reported as tflx.
        String type = (fileType.equals(FileType.TFL)) ? "tfl" : "tflx";
        return new Flow(flow.getLuid(), flow.getName(), flow.getDataId(),
            flow.getProjectId(), flow.getDescription(), type, doc);
    }

}
