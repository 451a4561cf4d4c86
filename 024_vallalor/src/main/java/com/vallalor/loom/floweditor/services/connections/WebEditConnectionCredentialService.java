/*
 * Fetches a flow's saved connection attributes from the flow-draft gRPC service, for the editor
 * mode that FlowEditorMode enables. The constructor builds the gRPC client once from the provider.
 * Each call wraps its request in the current actor's context before sending it. The reply's
 * connections are flattened into a map from connection id to a name-to-value map of that
 * connection's parameters. Failures are logged and not rethrown, so callers get a map back,
 * possibly empty.
 */
package com.vallalor.loom.floweditor.services.connections;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.helpers.ActorUtils;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.services.drafts.IFlowDraftServiceGrpc;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.rest.services.IConnectionCredentialService;
import com.elverel.domain.content.protobuf.GetConnectionMapForFlowRequest;
import com.elverel.domain.content.protobuf.PwaConnectionParam;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(FlowEditorMode.class)
public class WebEditConnectionCredentialService implements IConnectionCredentialService {

    private final PrepAppContext appContext;
    private final IFlowDraftServiceGrpc flowDraftGrpcService;

    @Autowired
    public WebEditConnectionCredentialService(PrepAppContext prepAppContext, IGrpcClientProvider grpcClientProvider) {
        this.appContext = prepAppContext;
        this.flowDraftGrpcService = grpcClientProvider.constructClient(IFlowDraftServiceGrpc.class);
    }

    private static final Logger logger = LoggerFactory.getLogger(WebEditConnectionCredentialService.class);

    @Override
    public Map<String, Map<String, String>> getSavedConnectionAttributesForFlow(final String flowLuid) {
        final var connectionInfoWithCredsMap = new HashMap<String, Map<String, String>>();

        // A null or empty flowLuid, or a disabled "pwaUseSavedCredentials" flag, skips the remote
        // call, and the method returns an empty map.
        final var shouldAttemptToRetrieveSavedConnections =
                !StringUtils.isEmpty(flowLuid) && FeatureFlags.isFeatureFlagEnabled("pwaUseSavedCredentials");

        if (shouldAttemptToRetrieveSavedConnections) {
            try {
                final ProtobufActor actor = ActorUtils.getActor(appContext);
                final var getConnectionMapForFlowRequest =
                        GetConnectionMapForFlowRequest.newBuilder().setFlowLuid(flowLuid).build();
                // ActorV1Context.with(actor).call runs the gRPC call with the actor taken from the
                // application context attached to it.
                var response = ActorV1Context.with(actor)
                        .call(() -> this.flowDraftGrpcService.getConnectionMapForFlow(getConnectionMapForFlowRequest));
                for (var conn : response.getConnectionsList()) {
                    var connectionParams = conn.getConnectionParamsList();
                    if (connectionParams != null) {
                        // Collectors.toMap throws on a repeated parameter name. The catch below
                        // then ends the loop, and connections already added stay in the returned
                        // map.
                        var connectionInfo = connectionParams.stream()
                                .collect(Collectors.toMap(PwaConnectionParam::getName, PwaConnectionParam::getValue));
                        connectionInfoWithCredsMap.put(conn.getId(), connectionInfo);
                    }
                }
            } catch (Exception ex) {
                // The exception is logged with the flowLuid and its stack trace, then dropped, so
                // a failed lookup looks to callers like a flow with no saved connections.
                logger.warn(String.format("Failed to retrieve credentials for flowLuid %s", flowLuid), ex);
            }
        }

        return connectionInfoWithCredsMap;
    }
}
