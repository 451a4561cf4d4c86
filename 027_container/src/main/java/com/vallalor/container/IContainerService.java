/*
 * Declares a one-method interface for fetching a user site's projects, with annotations that tie
 * it to the ContainerServiceGrpc class under the service name "monolith_grpc".
 */
package com.vallalor.container;

import com.vallalor.container.v1.ContainerServiceGrpc;
import com.vallalor.container.v1.FilterClause;
import com.vallalor.container.v1.GetProjectsForUserSiteRequest;
import com.vallalor.container.v1.GetProjectsForUserSiteResponse;
import com.vallalor.container.v1.PagingParams;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
    serviceName = "monolith_grpc",
    grpcServiceClass = ContainerServiceGrpc.class)
public interface IContainerService {

  /**
   * The method names GetProjectsForUserSiteRequest as its request message, and each parameter
   * carries a snake_case name, "paging_params" and "filter_clause".
   */
  @GrpcRemotableMethod(requestMessageClass = GetProjectsForUserSiteRequest.class)
  GetProjectsForUserSiteResponse getProjectsForUserSite(
      @GrpcRemotableParam(value = "paging_params") PagingParams pagingParams,
      @GrpcRemotableParam(value = "filter_clause") FilterClause filterClause
  );

}
