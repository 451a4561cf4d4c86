/*
 * Loads a flow for editing on behalf of an actor and pairs it with its project's metadata. getFlow
 * rebuilds the actor as a ProtobufActor, runs getFlowResponse inside
 * ActorV1Context.with(...).call, and turns every failure into one of two checked exceptions.
 * getFlowResponse calls the flow client before the project client, because the project id is known
 * only once the flow has been fetched.
 */
package com.vallalor.loom.floweditor.services.flows;

import com.vallalor.domain.content.v1.ProjectOuterClass;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.exceptions.UnableToLoadFlowException;
import com.vallalor.loom.floweditor.services.projects.ProjectMetadata;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.grpc.ProjectServiceClient;
import com.vallalor.microservices.common.v1.Actor;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.FileNotFoundException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Conditional(FlowEditorMode.class)
@Component
public class FlowLoaderService implements IFlowLoaderService {
  @Nonnull private final FlowServiceClient flowServiceClient;
  @Nonnull private final ProjectServiceClient projectServiceClient;

  private static final Logger logger = LoggerFactory.getLogger(FlowLoaderService.class);

  public FlowLoaderService(
      @Nonnull FlowServiceClient flowServiceClient,
      @Nonnull ProjectServiceClient projectServiceClient) {
    this.flowServiceClient = flowServiceClient;
    this.projectServiceClient = projectServiceClient;
  }

  @Override
  public LoadFlowResponse getFlow(Actor actor, String flowLuid)
      throws FileNotFoundException, UnableToLoadFlowException {
    try {
      // Only the username, user id, site id and session id are copied into the context actor;
      // other Actor fields are left out.
      ProtobufActor protobufActor =
          ProtobufActor.newBuilder()
              .setUsername(actor.getUsername())
              .setUserId(actor.getUserId())
              .setSiteId(actor.getSiteId())
              .setSessionId(actor.getSessionId())
              .build();

      return ActorV1Context.with(protobufActor).call(() -> getFlowResponse(actor, flowLuid));
    } catch (StatusRuntimeException e) {
      logger.error(e.getMessage());

      // A permission denial is thrown as FileNotFoundException, so callers see it the same way as
      // a missing flow rather than as a load failure.
      if (e.getStatus().getCode() == Status.Code.PERMISSION_DENIED) {
        throw new FileNotFoundException();
      }

      String message = "Unable to load flow associated with LUID " + flowLuid;
      // Other gRPC failures keep their numeric status code: for NOT_FOUND, whose code value is 5,
      // fromCodeValue receives 5. This catch must precede the general one, as Java requires for a
      // subclass.
      throw new UnableToLoadFlowException(
          new ServerStatusInfo(
              new TableauErrorCode(926993383),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.fromCodeValue(e.getStatus().getCode().value())),
          message);

    } catch (Exception e) {
      // Any other exception, including a checked one from getFlowResponse, is logged by message
      // only and reported as UNKNOWN.
      logger.error(e.getMessage());

      String message = "Unable to load flow associated with LUID " + flowLuid;
      throw new UnableToLoadFlowException(
          new ServerStatusInfo(
              new TableauErrorCode(-402464503),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN),
          message);
    }
  }

  private LoadFlowResponse getFlowResponse(Actor actor, String flowLuid) throws Exception {
    // The flow is looked up by site LUID, while the project below is looked up by numeric site id.
    Flow flow = flowServiceClient.getFlowByLuidForDraft(actor.getSiteLuid(), flowLuid);
    ProjectOuterClass.Project project =
        projectServiceClient.getProject(actor.getSiteId(), flow.getProjectId());

    // dataId and fileType are dropped from the response. The project's numeric id comes from the
    // flow, and its LUID and name come from the project service.
    return new LoadFlowResponse(
        flow.getLuid(),
        flow.getName(),
        flow.getDescription(),
        flow.getMaestroDocument(),
        new ProjectMetadata(flow.getProjectId(), project.getLuid(), project.getName()));
  }
}
