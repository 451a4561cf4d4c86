/*
 * Builds service proxies for the annotated interfaces in this package. Each call makes a new proxy
 * through the injected factory and names the target service from application config for that
 * interface. Nothing is cached here, and the clients in this package build theirs once in their
 * constructors.
 */
package com.vallalor.loom.grpc;

import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.loom.rest.spring.AppConfig;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

public class GrpcClientProvider implements IGrpcClientProvider {

  private final ProxyClientFactory clientFactory;
  private final AppConfig appConfig;

  @Autowired
  public GrpcClientProvider(
      @Nonnull ProxyClientFactory proxyClientFactory,
      @Nonnull AppConfig appConfig
  ) {
    clientFactory = proxyClientFactory;
    this.appConfig = appConfig;
  }

  @Override
  public <GrpcClient> GrpcClient constructClient(Class<GrpcClient> clazz) {
    ProxyClient.Parameters<GrpcClient> parameters =
        new ProxyClient.Parameters(clazz);
    // The service name is looked up in application config by the interface class.
    parameters.setServiceName(appConfig.getGRPCServiceName(clazz));
    return clientFactory.createClient(parameters);
  }
}
