/*
 * Picks the project service client by maestro.projectservice.mock: "false" gives the gRPC-backed
 * client and "true" the mock. Unlike the flow client configuration, this class has no gRPC
 * condition of its own, so one of the two is declared whenever the property holds one of those
 * values.
 */
package com.vallalor.loom.rest.spring.services;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.MockProjectServiceClient;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.grpc.ProjectServiceClient;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProjectServiceClientConfig {

    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.projectservice.mock", expected = "false")
    public ProjectServiceClient getProjectServiceClient(@Nonnull final IGrpcClientProvider grpcClientProvider) {
        return new ProjectServiceClient(grpcClientProvider);
    }

    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.projectservice.mock", expected = "true")
    public ProjectServiceClient getMockProjectServiceClient() {
        return new MockProjectServiceClient();
    }

}
