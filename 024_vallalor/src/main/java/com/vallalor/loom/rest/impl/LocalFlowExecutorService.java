/*
 * Starts flows on the engine and keeps track of them by flow id until they are seen to be done.
 * startFlow picks the id (the caller's correlation id or a new UUID), collects output node ids for
 * Batch runs, and gives the engine a StatusReportingListener that writes each lifecycle event into
 * the status service under that id. The running state is stored in a concurrent map only after the
 * start succeeds. checkStatus can wait briefly on that state, drops the entry once it is done, and
 * always answers from the status service, so status can still be read after the entry is gone.
 */
package com.vallalor.loom.rest.impl;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.execution.engine.AnalysisContext;
import com.vallalor.loom.execution.engine.FlowQueryContext;
import com.vallalor.loom.execution.engine.LoomCompileResults;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.RunningFlowState;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.orchestration.api.FlowResultListener;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.FlowState;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestSource;
import com.vallalor.loom.rest.runtime.FlowRunnerListenerBase;
import com.vallalor.loom.rest.services.FlowExecutorService;
import com.vallalor.loom.rest.services.StatusService;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Runs flows in this process through the LoomEngine. A running flow reports each step to the status
 * service (under the flow's id), where status requests read it; the running flows are kept until
 * a status check finds them done.
 */
public class LocalFlowExecutorService implements FlowExecutorService {

    private final LoomEngine loomEngine;
    private final StatusService statusService;
    private final SamplingLimits samplingLimits;
    private final ErrorSanitizer errorSanitizer;
    /**
     * Keyed by flow id. An entry is added after a successful start and removed by cancelFlow or by
     * a checkStatus that finds the flow done; the concurrent map lets start, cancel and status
     * calls on separate threads touch it at once.
     */
    private final Map<UUID, RunningFlowState> runningFlows = new ConcurrentHashMap<>();

    public LocalFlowExecutorService(LoomEngine loomEngine, StatusService statusService, SamplingLimits samplingLimits,
                                    ErrorSanitizer errorSanitizer) {
        this.loomEngine = loomEngine;
        this.statusService = statusService;
        this.samplingLimits = samplingLimits;
        this.errorSanitizer = errorSanitizer;
    }

    @Override
    public RunningFlowState startFlow(@Nonnull FlowQueryContext flowQueryContext, @Nullable AnalysisContext analysisContext,
                                      @Nullable UUID correlationId, @Nonnull Locale userLocale,
                                      @Nullable FlowEditSession flowEditSession, FlowRequestSource flowRequestSource)
            throws LoomException {
        // With a correlation id the caller can poll status under an id it already knows; reusing
        // the same correlation id overwrites the earlier map entry at the put below.
        UUID flowId = correlationId != null ? correlationId : UUID.randomUUID();
        // This one timings instance is given to both the listener and the engine.
        FlowOperationTimings timings = new FlowOperationTimings();
        // the output steps a Batch run writes, whose row counts are reported
        Set<String> outputNodeIds = new HashSet<>();
        // Outside Batch mode, or without a document, the set stays empty and the listener reports
        // no output row counts.
        if (flowQueryContext.getCompilationMode() == CompilationMode.Batch && flowQueryContext.getLoomDoc() != null) {
            flowQueryContext.getLoomDoc().getAllNodes().forEach((id, node) -> {
                if (node instanceof OutputNode) {
                    outputNodeIds.add(id);
                }
            });
        }
        // The listener is created before the engine call so that a failure while starting can
        // still be reported through it.
        StatusReportingListener listener = new StatusReportingListener(flowId, statusService, flowRequestSource, errorSanitizer,
                timings, outputNodeIds);
        try {
            RunningFlowState state = loomEngine.startFlowOrAnalysis(flowId, flowQueryContext, analysisContext, listener,
                    timings, flowEditSession, null);
            // Only a successful start is recorded; after a start that throws there is no entry,
            // and checkStatus reads only what the listener reported.
            runningFlows.put(flowId, state);
            return state;
        } catch (LoomException e) {
            // The failure is reported at flow level, with no endpoint, so the status service shows
            // it, and is then rethrown to the caller.
            listener.endpointFailed(null, e);
            throw e;
        } catch (ExecutionException | InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for callers further up the stack.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // Either exception is wrapped in a system-level LoomException that carries the root
            // cause's message; that wrapper is reported and thrown in place of the original.
            LoomException failure = new LangSystemException(new ServerStatusInfo(new TableauErrorCode(-99138957),
                    TableauErrorSource.System, TableauStatusCode.UNKNOWN), e, ExceptionUtils.getRootCauseMessage(e));
            listener.endpointFailed(null, failure);
            throw failure;
        }
    }

    @Override
    public void cancelFlow(@Nonnull UUID flowId) throws LoomException {
        // The entry is removed before cancelling, so cancelling an unknown id, or cancelling the
        // same id a second time, does nothing.
        RunningFlowState state = runningFlows.remove(flowId);
        if (state != null) {
            state.cancel(true);
        }
    }

    /**
     * The flow's status; while the flow still runs, waits up to minTimeUntilNextCheck milliseconds
     * for it to end first.
     */
    @Nullable
    @Override
    public FlowState checkStatus(@Nonnull UUID flowId, long minTimeUntilNextCheck, boolean includeRestResultData,
                                 boolean includeUnsavedChanges, Locale userLocale, FlowEditSession flowEditSession)
            throws LoomException {
        RunningFlowState state = runningFlows.get(flowId);
        if (state != null) {
            // No waiting happens for a flow that is already done or for a wait of 0 or less; for
            // example startRequest passes 0 and gets the status immediately.
            if (!state.isDone() && minTimeUntilNextCheck > 0) {
                try {
                    // Blocks for at most minTimeUntilNextCheck milliseconds; the value returned is
                    // ignored, since only the flow's end matters here.
                    state.get(minTimeUntilNextCheck, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | ExecutionException | java.util.concurrent.CancellationException e) {
                    // the flow's own listener has reported how it ended
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the status is still read below.
                    Thread.currentThread().interrupt();
                }
            }
            // Once a flow is done its entry leaves the map here, so later checks skip the wait and
            // go straight to the status service.
            if (state.isDone()) {
                runningFlows.remove(flowId);
            }
        }
        // The status is read whether or not the id was in the map, so finished, cancelled and
        // unknown ids all get whatever the status service holds.
        return statusService.getStatus(flowId, StatusService.ANY_VERSION, includeRestResultData, includeUnsavedChanges,
                userLocale, flowEditSession);
    }

    @Nullable
    @Override
    public LoomCompileResults compileFlow(@Nonnull FlowQueryContext flowQueryContext, @Nonnull AnalysisContext analysisContext,
                                          @Nullable FlowEditSession flowEditSession) throws LoomException {
        // Compiles only: nothing is started and no entry is added to runningFlows.
        return loomEngine.compileFlow(flowQueryContext, analysisContext, flowEditSession);
    }


    /**
     * Reports a running flow's steps to the status service: waiting, started, running (per endpoint,
     * with its high-water mark), failed, cancelled and finished; and the row count of each output
     * step (its query running, the rows it wrote, complete).
     */
    static class StatusReportingListener extends FlowRunnerListenerBase implements FlowResultListener {
        /**
         * Timings shared with the engine, used for every status update unless flowFinished is
         * handed its own.
         */
        private final FlowOperationTimings timings;
        /**
         * Output node ids from startFlow; the set is empty outside Batch runs, which turns off all
         * output row-count reporting.
         */
        private final Set<String> outputNodeIds;
        /**
         * Set once a failure or cancellation has been reported, so flowFinished does not overwrite
         * it with a finished status; volatile so a write on one thread is seen by flowFinished on
         * another.
         */
        private volatile boolean ended;

        StatusReportingListener(UUID uuid, StatusService statusService, FlowRequestSource flowRequestSource,
                                ErrorSanitizer errorSanitizer, FlowOperationTimings timings, Set<String> outputNodeIds) {
            super(uuid, statusService, flowRequestSource, errorSanitizer);
            this.timings = timings;
            this.outputNodeIds = outputNodeIds;
        }

        /**
         * A null endpoint, such as startFlow's flow-level failure, never counts as an output.
         */
        private boolean isOutput(OutputEndpoint endpoint) {
            return endpoint != null && outputNodeIds.contains(endpoint.nodeId);
        }

        /**
         * Returns the node hash stored by endpointStarted; a null endpoint, or one that never
         * started, gives the empty string.
         */
        private String hashOf(OutputEndpoint endpoint) {
            return endpoint == null ? "" : endpointToNodeHash.getOrDefault(endpoint, "");
        }

        @Override
        public void flowWaitingToStart(Schema schema) {
            updateWaitingStatus(schema, timings);
        }

        @Override
        public void flowStarted() {
            updateStartStatus(timings);
        }

        @Override
        public void endpointStarted(OutputEndpoint outputEndpoint, String nodeHash, Schema resultSchema) {
            // The hash is stored first so later updates, failures and cancels for this endpoint
            // report under the same hash.
            endpointToNodeHash.put(outputEndpoint, nodeHash);
            updateRunningStatus(nodeHash, Map.of(), timings, false);
            if (isOutput(outputEndpoint)) {
                // An output starts at 0 rows so that its count is visible before the first update
                // arrives.
                updateOutputRowCountStatus(outputEndpoint.nodeId, 0L);
            }
        }

        @Override
        public void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint, @Nullable RowResult rows,
                                    @Nonnull Map<String, BinningResult> domains, @Nullable List<AnalyzerAndResult> analysisResults,
                                    @Nullable Long highWaterMark, boolean isCacheSampled, boolean isFinalUpdate) {
            // The high-water mark goes to the running status along with the domains and the
            // cache-sampled flag.
            updateRunningStatus(hashOf(outputEndpoint), domains, timings, isCacheSampled, highWaterMark);
            // An output's high-water mark is the count of the rows it wrote.
            if (isOutput(outputEndpoint) && highWaterMark != null) {
                // For example, an update with mark 1500 sets the output's row count to 1500; a
                // null mark leaves the last reported count unchanged.
                updateOutputRowCountStatus(outputEndpoint.nodeId, highWaterMark);
            }
        }

        @Override
        public void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint, boolean isCacheSampled) {
            updateRunningStatus(hashOf(outputEndpoint), Map.of(), timings, isCacheSampled);
        }

        @Override
        public void endpointRunningQuery(@Nonnull OutputEndpoint outputEndpoint) {
            updateRunningStatus(hashOf(outputEndpoint), Map.of(), timings, false);
        }

        @Override
        public void endpointFinished(OutputEndpoint outputEndpoint, AnalyzerEvaluationTimings analyzerEvaluationTimings) {
            if (isOutput(outputEndpoint)) {
                // complete, with the count it reported last
                updateOutputRowCountStatus(outputEndpoint.nodeId, null);
            }
        }

        @Override
        public void endpointFailed(OutputEndpoint outputEndpoint, LoomException loomException) {
            // Marked as ended before reporting, so a flowFinished that follows is ignored.
            ended = true;
            // A null endpoint, as for a flow-level failure, gives a null node id here and an empty
            // hash through hashOf.
            String nodeId = outputEndpoint == null ? null : outputEndpoint.nodeId;
            if (isOutput(outputEndpoint)) {
                updateOutputFailedStatus(nodeId, loomException);
            }
            // Both the exception's unresolved message and its root cause's message go to the
            // status service, along with the exception itself.
            updateFailedStatus(hashOf(outputEndpoint), loomException.getUnresolvedErrorMessage(),
                    ExceptionUtils.getRootCauseMessage(loomException), nodeId, loomException);
        }

        @Override
        public void endpointCancelled(OutputEndpoint outputEndpoint) {
            // As with a failure, the flag keeps a later flowFinished from reporting the cancelled
            // flow as finished.
            ended = true;
            updateCancelledStatus(hashOf(outputEndpoint));
        }

        @Override
        public void flowFinished(FlowOperationTimings flowTimings) {
            // Skipped after a failure or cancellation; otherwise the flow is reported finished
            // with the engine's final timings, or the start's timings when none are passed.
            if (!ended) {
                updateFinishedStatus("", flowTimings != null ? flowTimings : timings);
            }
        }
    }
}
