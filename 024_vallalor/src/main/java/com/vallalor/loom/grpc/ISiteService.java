/*
 * Declares a paged site listing on the monolith gRPC service.
 */
package com.vallalor.loom.grpc;

import com.vallalor.domain.content.v1.SiteServiceGrpc;
import com.vallalor.domain.content.v1.SiteServiceOuterClass;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
    serviceName = "monolith_grpc",
    grpcServiceClass = SiteServiceGrpc.class)
public interface ISiteService {

  /**
   * The Java method is getSites, but the remote request is listSites. page_size and page_token
   * fill the request, and the response is returned whole.
   */
  @GrpcRemotableMethod(requestName = "listSites")
  SiteServiceOuterClass.ListSitesResponse getSites(
     @GrpcRemotableParam("page_size") int pageSize,
     @GrpcRemotableParam("page_token") String pageToken
  );
}
