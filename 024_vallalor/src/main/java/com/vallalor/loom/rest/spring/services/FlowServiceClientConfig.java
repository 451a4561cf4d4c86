/*
 * Provides the flow service client, only when EnableGrpcCondition holds, choosing by
 * maestro.flowservice.mock between a gRPC-backed implementation and a mock. The real client also
 * needs the flow registry helper, while the mock takes a project repository path instead.
 */
package com.vallalor.loom.rest.spring.services;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.MockFlowServiceClient;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.grpc.FlowServiceClientImpl;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.rest.spring.EnableGrpcCondition;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(EnableGrpcCondition.class)
public class FlowServiceClientConfig {
    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.flowservice.mock", expected = "false")
    public FlowServiceClient getFlowServiceClient(
            @Nonnull final IGrpcClientProvider grpcClientProvider,
            @Nonnull final FlowRegistryHelper flowRegistryHelper) {
        return new FlowServiceClientImpl(grpcClientProvider, flowRegistryHelper);
    }

    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.flowservice.mock", expected = "true")
    public FlowServiceClient getMockFlowServiceClient(@Value("${maestro.server.mock.loomDocsPath:}") String projectRepositoryPath) {
        // The path comes from maestro.server.mock.loomDocsPath. Because of the empty default after
        // the colon, it is the empty string when that property is not set.
        return new MockFlowServiceClient(projectRepositoryPath);
    }

}
