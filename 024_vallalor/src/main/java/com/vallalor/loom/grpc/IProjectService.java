/*
 * Declares the single project lookup on the monolith gRPC service, addressed by a resource uri.
 */
package com.vallalor.loom.grpc;

import com.vallalor.domain.content.v1.ProjectOuterClass;
import com.vallalor.domain.content.v1.ProjectServiceGrpc;
import com.vallalor.domain.content.v1.ProjectServiceOuterClass;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
  serviceName = "monolith_grpc",
  grpcServiceClass = ProjectServiceGrpc.class)
public interface IProjectService {

  /**
   * ProjectServiceClient builds the uri in the form sites/{siteId}/projects/{projectId}, and it is
   * sent as the request's uri field.
   */
  @GrpcRemotableMethod(requestMessageClass =
    ProjectServiceOuterClass.GetProjectRequest.class)
  ProjectOuterClass.Project getProject(
    @GrpcRemotableParam("uri") String uri);
}
