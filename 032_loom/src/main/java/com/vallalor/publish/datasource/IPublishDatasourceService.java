package com.vallalor.publish.datasource;

import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceRequest;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceResponse;
import com.vallalor.publishing.grpc.v1.PublishingServiceGrpc;

import io.grpc.stub.StreamObserver;

/**
 * Client of the content server's publishing service; ProxyClientFactory makes it.
 */
@GrpcRemotableService(serviceName = "publishinggrpcservicegrpc", grpcServiceClass = PublishingServiceGrpc.class)
public interface IPublishDatasourceService {

    /**
     * Opens a publish: send the params, then the .tds XML chunks, then complete; the answer comes
     * to responseObserver.
     */
    StreamObserver<PublishReducedDatasourceRequest> publishReducedDatasource(
            StreamObserver<PublishReducedDatasourceResponse> responseObserver);
}
