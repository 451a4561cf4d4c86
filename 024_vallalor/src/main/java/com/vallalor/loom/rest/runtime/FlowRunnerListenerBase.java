/*
 * Builds Status and OutputRowCounts records for one flow execution, identified by uuid, and passes
 * each to statusService.updateStatus, so subclasses can report progress without assembling records
 * themselves. Whole-flow events (waiting, start, running, finished, failed, cancelled) send a
 * Status whose version comes from System.nanoTime. That version is nudged one tick lower for the
 * early states and one tick higher for the terminal ones. Per-node events send a null Status and a
 * one-entry OutputRowCounts map keyed by node id. flowRequestSource decides which error builder is
 * used for node failures.
 */
package com.vallalor.loom.rest.runtime;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.floworchestration.errors.FlowProcessorExceptionMapper;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.rest.api.ErrorInfoCreator;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.OutputRowCounts;
import com.vallalor.loom.rest.api.RunningStatus;
import com.vallalor.loom.rest.api.SampledState;
import com.vallalor.loom.rest.api.Status;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestSource;
import com.vallalor.loom.rest.services.StatusService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Base class with helpers for publishing flow execution status updates.
 */
public abstract class FlowRunnerListenerBase {

    /**
     * All four values are stored as given. errorSanitizer is read only by the non-orchestration
     * branch of updateOutputFailedStatus.
     */
    public FlowRunnerListenerBase(UUID uuid, StatusService statusService,
                                  FlowRequestSource flowRequestSource,
                                  ErrorSanitizer errorSanitizer) {
        this.uuid = uuid;
        this.statusService = statusService;
        this.flowRequestSource = flowRequestSource;
        this.errorSanitizer = errorSanitizer;
    }

    protected void updateWaitingStatus(Schema schema, FlowOperationTimings timings) {
        // One tick below the current time, the reverse of the +1 used by terminal states, so this
        // status orders before a finished or failed status taken at the same instant.
        long currentTime = System.nanoTime() - 1;
        Status status = new Status("", "", RunningStatus.Evaluating, currentTime, null, "", -1, SampledState.SampledStateUnknown);
        // Only the waiting update carries a schema; updateStartStatus sends null in that slot.
        statusService.updateStatus(uuid, status, schema, timings, false, null);
    }

    protected void updateStartStatus(FlowOperationTimings timings) {
        long currentTime = System.nanoTime() - 1;
        Status status = new Status("", "", RunningStatus.Evaluating, currentTime, null, "", -1, SampledState.SampledStateUnknown);
        statusService.updateStatus(uuid, status, null, timings, false, null);
    }

    protected void updateRunningStatus(String op_hash, Map<String, BinningResult> statRanges, FlowOperationTimings timings,
                                       boolean isCacheSampled, Long highWaterMark) {
        long currentTime = System.nanoTime();
        RunningStatus runningStatus = RunningStatus.Running;
        // Only a positive highWaterMark switches to LoadingData. For example, 500 gives
        // LoadingData carrying 500, while null, 0 or a negative value keep Running.
        if (highWaterMark != null && highWaterMark > 0) {
            runningStatus = RunningStatus.LoadingData;
        }
        // A null highWaterMark is stored as -1, so the Status never holds null here.
        Status status = new Status(op_hash, "", runningStatus, currentTime, null, "", -1, highWaterMark != null ? highWaterMark : -1,
                SampledState.toSampledState(isCacheSampled));
        // isCacheSampled feeds both the Status's sampled state and the service's own flag
        // argument.
        statusService.updateStatus(uuid, status, null, timings, isCacheSampled, null);
    }

    /**
     * Passes a null highWaterMark, so the status is always Running with -1.
     */
    protected void updateRunningStatus(String op_hash, Map<String, BinningResult> statRanges, FlowOperationTimings timings,
                                       boolean isCacheSampled) {
        updateRunningStatus(op_hash, statRanges, timings, isCacheSampled, null);
    }

    /**
     * The version is set one tick past the current time so this status orders after earlier ones.
     */
    protected void updateFinishedStatus(String op_hash, FlowOperationTimings timings) {
        long currentTime = System.nanoTime() + 1;
        Status status = new Status(op_hash, "", RunningStatus.Finished, currentTime, null, "", -1, SampledState.SampledStateUnknown);
        statusService.updateStatus(uuid, status, null, timings, false, null);
    }

    protected void updateFailedStatus(String op_hash, ErrorMessage error, String rootCause) {
        updateFailedStatus(op_hash, error, rootCause, null, null);
    }

    protected void updateFailedStatus(String op_hash, ErrorMessage error, String rootCause,
                                      String nodeId, Exception e) {
        // Wall-clock milliseconds become the node's end time, while the Status version uses
        // nanoTime. The two clocks are not comparable with each other.
        long currentTimeMs = System.currentTimeMillis();
        // Version one tick past the current time so this status orders after earlier ones.
        long currentTime = System.nanoTime() + 1;
        Status status = new Status(op_hash, "", RunningStatus.Failed, currentTime, error, rootCause,
            -1, SampledState.SampledStateUnknown);
        OutputRowCounts outputRowCounts = null;
        // Node row counts are attached only for orchestration requests that supply both nodeId and
        // e. The three-argument overload passes nulls, so it never attaches them.
        if (flowRequestSource == FlowRequestSource.FlowOrchestration
            && nodeId != null
            && e != null
        ) {
            /*
              Generate output row count info to be written along with the main status
             */
            List<com.vallalor.loom.rest.api.Error> nodeErrorList = Lists.newArrayList(
                FlowProcessorExceptionMapper.nodeErrorDuringExecution(e, nodeId, ""));
            // Zero rows and FAILED, with 0 as start time and the failure time as end time, in the
            // same argument order as updateOutputRowCountStatus.
            OutputRowCounts.OutputRowCount outputRowCount = new OutputRowCounts.OutputRowCount(
                0L,
                OutputRowCounts.RunningStatus.FAILED,
                0L,
                currentTimeMs,
                nodeErrorList);
            // ImmutableMap.of throws on a null key, which the nodeId check above rules out.
            Map<String, OutputRowCounts.OutputRowCount> outputRowCountMap = ImmutableMap.of(nodeId, outputRowCount);
            // Version 0 here, unlike the nanoTime-based version that the row-count updates use.
            outputRowCounts = new OutputRowCounts(0, outputRowCountMap);
        }
        // Timings are null on failure, so none are sent with this update.
        statusService.updateStatus(uuid, status, null, null, false, outputRowCounts);
    }

    protected void updateCancelledStatus(String op_hash) {
        // Version one tick past the current time so this status orders after earlier ones.
        long currentTime = System.nanoTime() + 1;
        Status status = new Status(op_hash, "", RunningStatus.Cancelled, currentTime, null, "", -1, SampledState.SampledStateUnknown);
        statusService.updateStatus(uuid, status, null, null, false, null);
    }

    /**
     * Updates the row count and running status of an output node;
     * the running status is computed from currRowCount.
     * @param nodeId output node id
     * @param currRowCount current row count
     */
    protected void updateOutputRowCountStatus(String nodeId, Long currRowCount) {
        // Version one tick past the current time so this row count orders after earlier ones.
        long currentTime = System.nanoTime() + 1;
        OutputRowCounts.RunningStatus currRunningStatus = OutputRowCounts.runningStatusFromRowCount(currRowCount);
        long currentTimeMs = System.currentTimeMillis();
        // Only COMPLETE gets an end time. For example, a COMPLETE status at currentTimeMs 1000
        // gets end time 1000, while any other status gets 0.
        long endTime = (currRunningStatus == OutputRowCounts.RunningStatus.COMPLETE) ? currentTimeMs : 0;
        OutputRowCounts.OutputRowCount outputRowCount = new OutputRowCounts.OutputRowCount(
            currRowCount,
            currRunningStatus,
            currentTimeMs,
            endTime);
        // nodeId must be non-null, because ImmutableMap.of rejects null keys and values.
        Map<String, OutputRowCounts.OutputRowCount> op = ImmutableMap.of(nodeId, outputRowCount);
        OutputRowCounts outputRowCounts = new OutputRowCounts(currentTime, op);

        // A null Status means only the output row counts change in this update.
        statusService.updateStatus(uuid, null, null, null, false, outputRowCounts);
    }

    /**
     * Updates the row count and running status of an output node;
     * the running status is computed from currRowCount.
     * @param nodeId output node id
     * @param currRowCount current row count
     */
    protected void updateOutputRowCountStatus(String nodeId, Long currRowCount,
                                              String datasourceId, String datasourceDbname, String dataRoleId) {
        // Same versioning and status derivation as the two-argument overload, with the datasource
        // fields added to the row count.
        long currentTime = System.nanoTime() + 1;
        OutputRowCounts.RunningStatus currRunningStatus = OutputRowCounts.runningStatusFromRowCount(currRowCount);
        long currentTimeMs = System.currentTimeMillis();
        long endTime = (currRunningStatus == OutputRowCounts.RunningStatus.COMPLETE) ? currentTimeMs : 0;
        OutputRowCounts.OutputRowCount outputRowCount = new OutputRowCounts.OutputRowCount(
            currRowCount,
            currRunningStatus,
            currentTimeMs,
            endTime,
            datasourceId,
            datasourceDbname,
            dataRoleId);
        Map<String, OutputRowCounts.OutputRowCount> op = ImmutableMap.of(nodeId, outputRowCount);
        OutputRowCounts outputRowCounts = new OutputRowCounts(currentTime, op);

        statusService.updateStatus(uuid, null, null, null, false, outputRowCounts);
    }

    /**
     * Marks an output node as failed with an error built from loomException.
     * @param nodeId output node id
     * @param loomException the failure
     */
    protected void updateOutputFailedStatus(String nodeId, LoomException loomException) {
        long currentTimeMs = System.currentTimeMillis();
        // Orchestration requests map the exception with FlowProcessorExceptionMapper. All other
        // sources go through ErrorInfoCreator with the default locale and the sanitizer.
        List<com.vallalor.loom.rest.api.Error> nodeErrorList = Lists.newArrayList(
            (flowRequestSource == FlowRequestSource.FlowOrchestration)
                ? FlowProcessorExceptionMapper.nodeErrorDuringExecution(loomException, nodeId, "")
                : ErrorInfoCreator.nodeErrorFromFlowExecutionException(
                NodePath.from(nodeId),
                loomException,
                Locale.getDefault(),
                errorSanitizer));
        OutputRowCounts.OutputRowCount outputRowCount = new OutputRowCounts.OutputRowCount(
            0L,
            OutputRowCounts.RunningStatus.FAILED,
            0L,
            currentTimeMs,
            nodeErrorList);
        Map<String, OutputRowCounts.OutputRowCount> outputRowCountMap = ImmutableMap.of(nodeId, outputRowCount);
        // Version 0, as in the node failure attached by updateFailedStatus.
        OutputRowCounts outputRowCounts = new OutputRowCounts(0, outputRowCountMap);
        statusService.updateStatus(uuid, null, null, null, false, outputRowCounts);
    }

    protected final UUID uuid;
    protected final StatusService statusService;
    /**
     * Not final and starts empty; no method in this class reads or writes it.
     */
    protected Map<OutputEndpoint, String> endpointToNodeHash = new HashMap<>();
    protected final FlowRequestSource flowRequestSource;
    private final ErrorSanitizer errorSanitizer;
}
