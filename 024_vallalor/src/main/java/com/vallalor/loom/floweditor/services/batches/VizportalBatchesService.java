/*
 * Implements BatchesService over two backends. Scheduling goes through the flow service client
 * inside an actor context built from the current authentication info. Status, active-run listing
 * and cancel each go through a freshly created Vizportal adaptor. Before a run starts, scheduling
 * translates the caller's parameter ids into the flow's parameter luids. Every public method turns
 * backend exceptions into NotFoundException, OperationNotAllowedException or
 * UnrecoverableServiceException, and anything unmatched falls to the unrecoverable case. Server
 * flow-run records become BatchRun values through a fixed status mapping.
 */
package com.vallalor.loom.floweditor.services.batches;

import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.flow.IFlowService;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.floweditor.resources.model.batches.FlowParameter;
import com.vallalor.loom.floweditor.services.exceptions.NotFoundException;
import com.vallalor.loom.floweditor.services.exceptions.OperationNotAllowedException;
import com.vallalor.loom.floweditor.services.exceptions.UnrecoverableServiceException;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.lang.api.parameters.ParameterParams;
import com.vallalor.loom.lang.api.runto.RunType;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalNotFoundException;
import com.vallalor.loom.vizportal.exceptions.VizportalPermissionsRuntimeException;
import com.vallalor.loom.vizportal.restApi.v310.FlowRunListType;
import com.vallalor.loom.vizportal.restApi.v310.FlowRunType;
import com.vallalor.microservices.status.client.RemoteOperationAbortedException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VizportalBatchesService implements BatchesService {
  /** Implementation of BatchesService interface, backed by Vizportal. */
  private final VizportalAdaptorFactory vizportalAdaptorFactory;

  private final FlowServiceClient flowServiceClient;
  private final PrepAppContext appContext;

  private static final Logger logger = LoggerFactory.getLogger(VizportalBatchesService.class);

  private final FeatureFlagService featureFlagService;

  @Autowired
  public VizportalBatchesService(
      VizportalAdaptorFactory vizportalAdaptorFactory,
      FlowServiceClient flowServiceClient,
      PrepAppContext appContext,
      FeatureFlagService featureFlagService) {
    this.vizportalAdaptorFactory = vizportalAdaptorFactory;
    this.flowServiceClient = flowServiceClient;
    this.appContext = appContext;
    this.featureFlagService = featureFlagService;
  }

  /**
   * Starts a run of the flow under the current user's actor and returns the String the flow
   * service gives back. An exception thrown from a catch clause is not caught by the later catch
   * (Exception), so the NotFound and OperationNotAllowed errors reach the caller as thrown.
   */
  @Override
  public String schedule(
      String flowLuid, RunType runType, List<ParameterParams> parameterParamsList) {
    try {
      // The luid lookup throws on a duplicate or unknown parameter id. The broad catch below turns
      // that into UnrecoverableServiceException.
      Map<String, String> parameterOverrides =
          getParameterLuidToOverrideMap(flowLuid, parameterParamsList);
      // The parameter map is built before this call, so a bad parameter list stops the run from
      // ever being requested.
      return ActorV1Context.with(getActor())
          .call(() ->
                flowServiceClient.runFlow(
                    flowLuid, parameterOverrides, convertRunTypeToRunMode(runType)));
    } catch (RemoteResourceNotFoundException e) {
      throw new NotFoundException("FlowNotFoundError", flowLuid);
    } catch (RemoteOperationPermissionDeniedException e) {
      throw new OperationNotAllowedException("RunFlowPermissionDenied");
    } catch (RemoteOperationAbortedException e) {
      // An aborted remote operation is reported as the flow already running, naming the flow, or
      // giving its luid when the name lookup fails.
      String flowName = getFlowNameWithLuidFallback(flowLuid);
      throw new OperationNotAllowedException("FlowAlreadyRunning", flowName);
    } catch (Exception e) {
      // A null parameterParamsList also ends here, because its isEmpty call throws
      // NullPointerException inside the try.
      throw new UnrecoverableServiceException(e);
    }
  }

  @Override
  public String schedule(
      String flowLuid,
      List<String> outputEndpoints,
      RunType runType,
      List<ParameterParams> parameterParamsList) {
    // This overload limits the run to the given output endpoints. The endpoint check sits before
    // the try, so its IllegalArgumentException reaches the caller directly. The same
    // InvalidInputError from a bad parameter list is instead wrapped as
    // UnrecoverableServiceException.
    if (outputEndpoints == null || outputEndpoints.isEmpty()) {
      throw new IllegalArgumentException("InvalidInputError");
    }
    try {
      Map<String, String> parameterOverrides =
          getParameterLuidToOverrideMap(flowLuid, parameterParamsList);
      return ActorV1Context.with(getActor())
          .call(() ->
                flowServiceClient.runFlow(
                    flowLuid,
                    outputEndpoints,
                    parameterOverrides,
                    convertRunTypeToRunMode(runType)));
    } catch (RemoteResourceNotFoundException e) {
      throw new NotFoundException("FlowNotFoundError", flowLuid);
    } catch (RemoteOperationPermissionDeniedException e) {
      throw new OperationNotAllowedException("RunFlowPermissionDenied");
    } catch (RemoteOperationAbortedException e) {
      String flowName = getFlowNameWithLuidFallback(flowLuid);
      throw new OperationNotAllowedException("FlowAlreadyRunning", flowName);
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  /**
   * Any run type other than INCREMENTAL, including constants added later, maps to full mode. A
   * null runType makes the switch throw NullPointerException.
   */
  private IFlowService.RunMode convertRunTypeToRunMode(RunType runType) {
    switch (runType) {
      case FULL:
        return IFlowService.RunMode.full;
      case INCREMENTAL:
        return IFlowService.RunMode.incremental;
      default:
        return IFlowService.RunMode.full;
    }
  }

  /** Returns a map of parameter luids and their override values. The parameter luids
   * must exist on the flow with the given flowLuid. */
  private Map<String, String> getParameterLuidToOverrideMap(
      String flowLuid, List<ParameterParams> parameterParamsList) throws Exception {
    // An empty list skips the remote parameter fetch and yields an empty map.
    if (parameterParamsList.isEmpty()) {
      return new HashMap<>();
    }

    // Get flow parameters so we can map parameter guids to flow parameter luids.
    Map<String, String> parameterGuidToLuid =
        ActorV1Context.with(getActor())
            .call(() ->
                  flowServiceClient.getFlowParameters(flowLuid).stream()
                      .collect(Collectors.toMap(FlowParameter::getGuid, FlowParameter::getLuid)));
    // Ids not on the flow are left out here, and a repeated id writes the same luid twice, so both
    // cases show up only in the size check below.
    Map<String, String> parameterLuidToOverrideValue = new HashMap<>();

    parameterParamsList.forEach(
        parameterParams -> {
          String guid = parameterParams.id;
          if (parameterGuidToLuid.containsKey(guid)) {
            String luid = parameterGuidToLuid.get(guid);
            parameterLuidToOverrideValue.put(luid, parameterParams.overrideValue);
          }
        });
    // Example: ids [a, b], where only a is a flow parameter, give one entry for two inputs and
    // fail; ids [a, a] also give one entry and fail.
    if (parameterLuidToOverrideValue.size() != parameterParamsList.size()) {
      logger.error(
          "Cannot schedule flow run; some specified parameters do not exist on the flow.");
      throw new IllegalArgumentException("InvalidInputError");
    }
    return parameterLuidToOverrideValue;
  }

  /**
   * Looks up the flow's display name for an error message. Any failure is logged at info level and
   * the luid is returned instead, so the caller can still build its FlowAlreadyRunning error.
   */
  private String getFlowNameWithLuidFallback(String flowLuid) {
    try {
      return ActorV1Context.with(getActor()).call(() -> flowServiceClient.getFlowNameByLuid(flowLuid));
    } catch (Exception e) {
      logger.info("Unable to get flow name for {}", flowLuid, e);
      return flowLuid;
    }
  }

  /**
   * Fetches one flow run and converts it. A status string outside the known set raises
   * IllegalArgumentException during conversion, which the last catch wraps as
   * UnrecoverableServiceException.
   */
  @Override
  public BatchRun getStatus(String batchLuid) {
    try {
      VizportalAdaptor serverAdaptor = vizportalAdaptorFactory.create();
      FlowRunType response = serverAdaptor.getFlowRun(batchLuid);
      return convertFlowRunTypeToBatchRun(response);
    } catch (VizportalNotFoundException e) {
      throw new NotFoundException(BatchErrors.BATCH_NOT_FOUND);
    } catch (VizportalPermissionsRuntimeException e) {
      throw new OperationNotAllowedException("PermissionDenied");
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  /**
   * Copies the flow and run ids and converts each timestamp through GregorianCalendar to
   * ZonedDateTime; a missing timestamp stays null.
   */
  private BatchRun convertFlowRunTypeToBatchRun(FlowRunType flowRunType) {
    ZonedDateTime startedAt =
        flowRunType.getStartedAt() == null
            ? null
            : flowRunType.getStartedAt().toGregorianCalendar().toZonedDateTime();
    ZonedDateTime completedAt =
        flowRunType.getCompletedAt() == null
            ? null
            : flowRunType.getCompletedAt().toGregorianCalendar().toZonedDateTime();
    return new BatchRun(
        flowRunType.getFlowId(),
        flowRunType.getId(),
        convertFlowRunStatusToBatchStatus(flowRunType.getStatus()),
        startedAt,
        completedAt);
  }

  /**
   * Pending becomes Scheduled, InProgress becomes Running and Success becomes Finished; Failed and
   * Cancelled keep their names. Any other string throws IllegalArgumentException, and a null
   * string throws NullPointerException from the switch.
   */
  private BatchStatus convertFlowRunStatusToBatchStatus(String flowRunStatus) {
    switch (flowRunStatus) {
      case "Pending":
        return BatchStatus.Scheduled;
      case "InProgress":
        return BatchStatus.Running;
      case "Success":
        return BatchStatus.Finished;
      case "Failed":
        return BatchStatus.Failed;
      case "Cancelled":
        return BatchStatus.Cancelled;
      default:
        throw new IllegalArgumentException("Invalid flow run status " + flowRunStatus);
    }
  }

  /**
   * Lists the user's in-progress runs as BatchRun values, in the response's list order. One run
   * with an unmapped status fails the whole call. Here an authentication failure, not a
   * permissions one, becomes PermissionDenied.
   */
  @Override
  public List<BatchRun> getActiveBatchesForUser(String userLuid) {
    VizportalAdaptor serverAdaptor = null;
    try {
      serverAdaptor = vizportalAdaptorFactory.create();
      final FlowRunListType response =
          serverAdaptor.getInProgressFlowRunsForUser(userLuid);

      return response.getFlowRuns().stream()
          .map(this::convertFlowRunTypeToBatchRun)
          .collect(Collectors.toList());
    } catch (VizportalNotFoundException e) {
      throw new NotFoundException("UserNotFoundError");
    } catch (VizportalAuthenticationException e) {
      throw new OperationNotAllowedException("PermissionDenied");
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  /**
   * Returns true when cancelFlowRun completes normally and throws otherwise, so false is never
   * returned.
   */
  @Override
  public boolean cancel(String batchLuid) {
    try {
      VizportalAdaptor serverAdaptor = vizportalAdaptorFactory.create();
      serverAdaptor.cancelFlowRun(batchLuid);
      return true;
    } catch (VizportalNotFoundException e) {
      throw new NotFoundException(BatchErrors.BATCH_NOT_FOUND);
    } catch (VizportalPermissionsRuntimeException e) {
      throw new OperationNotAllowedException("PermissionDenied");
    } catch (Exception e) {
      throw new UnrecoverableServiceException(e);
    }
  }

  /**
   * Builds the protobuf actor from the user, site and session ids of the current authentication
   * info; the flow service calls in this class run inside an ActorV1Context carrying it.
   */
  private ProtobufActor getActor() {
    ProtobufActor actor =
        ProtobufActor.newBuilder()
            .setUserId(appContext.getAuthenticationInfo().getActor().getUserId())
            .setSiteId(appContext.getAuthenticationInfo().getActor().getSiteId())
            .setSessionId(appContext.getAuthenticationInfo().getActor().getSessionId())
            .build();
    return actor;
  }
}
