/*
 * Shared plumbing for the gRPC client beans. It builds clients through ProxyClientFactory, turns a
 * FlowEditSession into the ProtobufActor that identifies the caller, and runs calls under a retry
 * policy. The client beans build their stubs once in @PostConstruct, with a service name chosen
 * from configuration. Each call then runs inside an ActorV1Context for that actor, so the server
 * sees the session's user and site. Elapsed time and failures are logged around every call.
 */
package com.vallalor.loom.vizportal.grpc.helper;

import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.helper.ConfigSourceUtil;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.utils.RetryPolicies;

import java.time.Duration;
import java.time.Instant;

import net.jodah.failsafe.Failsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class GrpcServiceHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcServiceHelper.class);
    private final ProxyClientFactory clientFactory;

    /**
     * Copies the five identity fields from the session; a null session fails with a
     * NullPointerException before any remote call is made.
     */
    public ProtobufActor createProtobufActor(FlowEditSession flowEditSession) {
        return ProtobufActor.newBuilder()
                .setUsername(flowEditSession.getUserName())
                .setSiteId(flowEditSession.getSiteId())
                .setUserId(flowEditSession.getUserId())
                .setUserLuid(flowEditSession.getUserLuid())
                .setSiteLuid(flowEditSession.getSiteLuid())
                .build();
    }

    /**
     * The serviceName argument is only a request: determineServiceName may replace it with
     * monolith_grpc, and the name that is logged is the one actually used.
     */
    public <GrpcClient> GrpcClient constructClient(Class<GrpcClient> serviceInterfaceClass, String serviceName) {
        ProxyClient.Parameters<GrpcClient> parameters = new ProxyClient.Parameters<>(serviceInterfaceClass);

        serviceName = determineServiceName(serviceName);
        parameters.setServiceName(serviceName);

        LOGGER.info("GrpcServiceHelper: Service name is '{}' for gRPC class: '{}'", serviceName, serviceInterfaceClass.getName());

        return clientFactory.createClient(parameters);
    }

    // The dedicated service is used only with service discovery on and Columbo off; otherwise calls go to the monolith.
    private String determineServiceName(String serviceName) {
        boolean isServiceDiscoveryEnabled = ConfigSourceUtil.getIsServiceDiscoveryFromConfiguration();
        boolean isColumboEnabled = ConfigSourceUtil.getIsColumboEnabled();

        // For example, discovery on with Columbo on gives monolith_grpc, and so does discovery off
        // whatever the Columbo setting is.
        return isServiceDiscoveryEnabled && !isColumboEnabled ? serviceName : "monolith_grpc";
    }


    /**
     * Runs grpcCall under ROBUST_GRPC_RETRY_POLICY, with errorMessage logged through Failsafe's
     * onFailure listener; the logged duration covers all attempts, not only the last.
     */
    public <T> T executeGrpcCallWithRetry(ProtobufActor protobufActor, GrpcCall<T> grpcCall, String errorMessage) throws Exception {
        Instant startTime = Instant.now();
        // For the lambdas the client beans pass in, this is a synthetic lambda class name rather
        // than the remote method's name.
        String serviceName = grpcCall.getClass().getSimpleName();

        try {
            LOGGER.info("Executing gRPC service {} call with retry logic.", serviceName);
            // Each attempt runs grpcCall within an ActorV1Context bound to protobufActor, so every
            // retry carries the same caller identity.
            T result = Failsafe.with(RetryPolicies.ROBUST_GRPC_RETRY_POLICY)
                    .onFailure(failure -> LOGGER.error(errorMessage, failure))
                    .get(() -> ActorV1Context.with(protobufActor).call(grpcCall::execute));

            Instant endTime = Instant.now();
            LOGGER.info("gRPC service {} call completed successfully. Duration: {} ms", serviceName, Duration.between(startTime, endTime).toMillis());
            return result;
        } catch (Exception error) {
            Instant endTime = Instant.now();
            LOGGER.error("gRPC service {} call failed. Duration: {} ms", serviceName, Duration.between(startTime, endTime).toMillis());
            // Rethrown after logging so that each caller decides whether to propagate the failure
            // or swallow it.
            throw error;
        }
    }

    /**
     * Like Supplier, but allowed to throw checked exceptions, so lambdas wrapping gRPC stub calls
     * can be passed straight to executeGrpcCallWithRetry.
     */
    @FunctionalInterface
    public interface GrpcCall<T> {
        T execute() throws Exception;
    }

    public GrpcServiceHelper(ProxyClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }
}
