package com.vallalor.loom.grpc;

public interface IGrpcClientProvider {

  /**
   * @param clazz Service which implements AbstractStub from
   *        "io.grpc:grpc.stub" package
   * @return Service proxy with the same methods as given service
   * @param <GrpcClient> is a service class
   */
  <GrpcClient> GrpcClient constructClient(Class<GrpcClient> clazz);
}
