/*
 * Fetches a project over gRPC in one of two ways: directly by site and project ids, or on behalf
 * of an actor. In the actor case, the actor's site is used and the actor's identity is attached to
 * the call context.
 */
package com.vallalor.loom.grpc;

import com.vallalor.domain.content.v1.ProjectOuterClass;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.loom.common.helpers.ActorUtils;
import com.vallalor.microservices.common.v1.Actor;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

public class ProjectServiceClient implements com.vallalor.loom.rest.services.IProjectService {

  private final IProjectService client;

  @Autowired
  public ProjectServiceClient(@Nonnull IGrpcClientProvider grpcClientProvider) {
    client = grpcClientProvider.constructClient(IProjectService.class);
  }

  public ProjectOuterClass.Project getProject(final int siteId, final int projectId) {
    // For site 3 and project 42, the uri is sites/3/projects/42.
    String uri = "sites/" + siteId + "/projects/" + projectId;
    return client.getProject(uri);
  }

  /**
   * The project of the actor's site, asked for as that actor.
   */
  @Override
  public ProjectOuterClass.Project getProject(final Actor actor, final int projectId) throws Exception {
    // The site id is taken from the actor, so the project is looked up in the actor's own site.
    // The id-based call runs inside ActorV1Context, so the actor is attached while it runs.
    return ActorV1Context.with(ActorUtils.getActor(actor)).call(() -> getProject(actor.getSiteId(), projectId));
  }
}
