/*
 * Chooses the authorization service client by maestro.authorizationservice.mock. Each bean is
 * declared only for its expected value, so "false" yields the gRPC-backed client and "true" yields
 * the mock, which needs no gRPC provider. Both share one return type, so consumers inject
 * AuthorizationServiceClient either way.
 */
package com.vallalor.loom.rest.spring.services;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.MockAuthorizationServiceClient;
import com.vallalor.loom.grpc.AuthorizationServiceClient;
import com.vallalor.loom.grpc.IGrpcClientProvider;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AuthorizationServiceClientConfig {

    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.authorizationservice.mock", expected = "false")
    public AuthorizationServiceClient getAuthorizationServiceClient(
            @Nonnull final IGrpcClientProvider grpcClientProvider) {
        return new AuthorizationServiceClient(grpcClientProvider);
    }

    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.authorizationservice.mock", expected = "true")
    public AuthorizationServiceClient getMockAuthorizationServiceClient() {
        return new MockAuthorizationServiceClient();
    }

}
