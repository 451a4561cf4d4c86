/*
 * Exposes REST endpoints under /api/batches that schedule flow runs for a whole flow or for chosen
 * output endpoints, read one run's status, list the caller's active runs and cancel a run. Each
 * endpoint hands its work to BatchesService and converts the result into a response model. The two
 * scheduling endpoints also emit an instrumentation event with the flow LUID, the new job LUID and
 * the authenticated actor. The controller keeps no per-request state, and Spring registers it only
 * when the FlowEditorMode condition matches.
 */
package com.vallalor.loom.floweditor.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.resources.model.batches.BatchRunResponse;
import com.vallalor.loom.floweditor.resources.model.batches.CancelBatchRunRequest;
import com.vallalor.loom.floweditor.resources.model.batches.ScheduleBatchForFlowOutputsRequest;
import com.vallalor.loom.floweditor.resources.model.batches.ScheduleBatchForFlowRequest;
import com.vallalor.loom.floweditor.resources.model.batches.ScheduleBatchResponse;
import com.vallalor.loom.floweditor.services.batches.BatchRun;
import com.vallalor.loom.floweditor.services.batches.BatchesService;
import com.vallalor.loom.floworchestration.utils.Instrumenter;
import com.vallalor.microservices.common.v1.Actor;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "batches", description = "Batches API")
@RequestMapping("/api/batches")
@RestController
@Conditional(FlowEditorMode.class)
public class BatchResource
{
    /**
     * Performs every scheduling, status, listing and cancel operation; this class only adapts
     * requests and responses around it.
     */
    private final BatchesService batchesService;
    /**
     * Supplies the authenticated actor, which is used for event properties and for scoping the
     * active-run list.
     */
    private final PrepAppContext appContext;

    public BatchResource(BatchesService batchesService, PrepAppContext appContext)
    {
        this.batchesService = batchesService;
        this.appContext = appContext;
    }

    /**
     * Runs the whole flow with the requested run type and parameters, then returns the LUID of the
     * new run.
     */
    @Timed
    @Operation(summary = "scheduleFlow", operationId = "scheduleFlow")
    @RequestMapping(value = "/flows", method = RequestMethod.POST)
    @Instrumented(value = "scheduleFlow.flows")
    public ScheduleBatchResponse scheduleFlow(@RequestBody ScheduleBatchForFlowRequest scheduleRequest)
    {
        String flowLuid = scheduleRequest.getFlowLuid();
        // The LUID returned here is used twice, as jobLuid in the event and as the response body,
        // so both always carry the same value.
        String luid = batchesService.schedule(flowLuid, scheduleRequest.getRunType(), scheduleRequest.getParameterParams());

        // The event is sent only after schedule returns, so a schedule call that throws produces
        // no event.
        Instrumenter.instrument(Instrumenter.createEvent("flow.schedule.interactiveRun")
                .addProp("flowLuid", flowLuid)
                .addProp("jobLuid", luid)
                .addActorProps(appContext.getAuthenticationInfo().getActor()));

        return new ScheduleBatchResponse(luid);
    }

    /**
     * Mirrors scheduleFlow, except that the request's output endpoints go to the four-argument
     * schedule overload.
     */
    @Timed
    @Operation(summary = "scheduleFlowEndpoints", operationId = "scheduleFlowEndpoints")
    @RequestMapping(value = "/outputs", method = RequestMethod.POST)
    @Instrumented(value = "scheduleFlowEndpoints.outputs")
    public ScheduleBatchResponse scheduleFlowEndpoints(@RequestBody ScheduleBatchForFlowOutputsRequest request)
    {
        String flowLuid = request.getFlowLuid();
        String luid = batchesService.schedule(flowLuid, request.getOutputEndpoints(), request.getRunType(), request.getParameterParams());

        // A separate event name keeps endpoint-scoped runs apart from whole-flow runs in the
        // instrumentation data.
        Instrumenter.instrument(Instrumenter.createEvent("flow.schedule.interactiveEndpointRun")
                .addProp("flowLuid", flowLuid)
                .addProp("jobLuid", luid)
                .addActorProps(appContext.getAuthenticationInfo().getActor()));

        return new ScheduleBatchResponse(luid);
    }

    @Timed
    @Operation(summary = "getBatchRun", operationId = "getBatchRun")
    @RequestMapping(value = "/{batchLuid}", method = RequestMethod.GET)
    @Instrumented(value = "getBatchRun")
    public BatchRunResponse getBatchRun(@PathVariable("batchLuid") String batchLuid)
    {
        // The status from the service is wrapped as is; this method adds no null or existence
        // check.
        return new BatchRunResponse(batchesService.getStatus(batchLuid));
    }

    @Timed
    @Operation(summary = "getActiveBatchRuns", operationId = "getActiveBatchRuns")
    @RequestMapping(value = "/active", method = RequestMethod.GET)
    @Instrumented(value = "getActiveBatchRuns.active")
    public List<BatchRunResponse> getActiveBatchRuns()
    {
        Actor actor = appContext.getAuthenticationInfo().getActor();
        // The user LUID comes from the authentication info and not from the request, so a caller
        // cannot ask for another user's list here.
        List<BatchRun> runs = batchesService.getActiveBatchesForUser(actor.getUserLuid());
        // Each BatchRun is mapped through the BatchRunResponse constructor; an empty list from the
        // service becomes an empty JSON array.
        return runs.stream().map(BatchRunResponse::new).collect(Collectors.toList());
    }

    @Timed
    @Operation(summary = "cancelBatchRun", operationId = "cancelBatchRun")
    @RequestMapping(value = "/cancel", method = RequestMethod.PUT)
    @Instrumented(value = "cancelBatchRun.cancel")
    public void cancelBatchRun(@RequestBody CancelBatchRunRequest request)
    {
        // The method returns void, so a successful cancel sends back a response with no body.
        batchesService.cancel(request.getBatchLuid());
    }
}
