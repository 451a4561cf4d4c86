/*
 * Exposes the gRPC client provider as a bean, built from the injected ProxyClientFactory and
 * AppConfig beans, which Spring must be able to supply.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.loom.grpc.GrpcClientProvider;
import com.vallalor.loom.grpc.IGrpcClientProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GrpcClientProviderConfig {

  @Bean
  public IGrpcClientProvider getGrpcClientProvider(ProxyClientFactory proxyClientFactory, AppConfig appConfig) {
    return new GrpcClientProvider(proxyClientFactory, appConfig);
  }
}
