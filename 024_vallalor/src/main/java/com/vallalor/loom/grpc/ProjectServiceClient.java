package com.vallalor.loom.grpc;

import com.vallalor.domain.content.v1.ProjectOuterClass;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolves a project from numeric site and project ids.
 */
public class ProjectServiceClient {

  private final IProjectService client;

  @Autowired
  public ProjectServiceClient(@Nonnull IGrpcClientProvider grpcClientProvider) {
    client = grpcClientProvider.constructClient(IProjectService.class);
  }

  public ProjectOuterClass.Project getProject(final int siteId, final int projectId) {
    // For example, siteId 3 and projectId 17 give "sites/3/projects/17".
    String uri = "sites/" + siteId + "/projects/" + projectId;
    return client.getProject(uri);
  }
}
