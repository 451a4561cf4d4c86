/*
 * The class keeps one EndpointRun per callback identifier between an endpoint's start, progress
 * and done callbacks. Progress reports and completion both go through report. report decides
 * whether new rows need analyzing, then reads the evaluator's results at a quiescent point. A run
 * leaves the map when its endpoint finishes, fails or is cancelled, and the caller that removes it
 * ends its evaluator. Plan end, plan cancellation and plan failure all close with finishFlow.
 */
package com.vallalor.loom.orchestration.impl;

import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluationResults;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluator;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.flowEvaluation.api.CallbackIdentifier;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationListener;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.LogicalModelCompilerHelpers;
import com.vallalor.loom.orchestration.api.FlowResultListener;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the progress of a flow evaluation into results for a {@link FlowResultListener}: when an
 * endpoint starts, it makes the endpoint's analysis evaluator; at each progress report it runs the
 * evaluator over the rows up to the new high watermark (or over all rows) and hands the results
 * on; when the endpoint is done it sends the final results and the analyzer timings; and it reports
 * how the whole flow ended. A failing analysis fails its endpoint, not the flow.
 */
public abstract class FlowRunOrchestratorBase implements FlowEvaluationListener {
    private static final Logger logger = LoggerFactory.getLogger(FlowRunOrchestratorBase.class);

    protected final UUID jobId;
    protected final FlowResultListener updateListener;
    protected final FlowOperationTimings timings;
    /**
     * An entry exists from endpointStarted until the endpoint finishes, fails or is cancelled.
     * Callbacks for an identifier that isn't in the map are logged or ignored.
     */
    private final Map<CallbackIdentifier, EndpointRun> runningEndpoints = new ConcurrentHashMap<>();

    protected FlowRunOrchestratorBase(UUID jobId, FlowResultListener updateListener, FlowOperationTimings timings) {
        this.jobId = jobId;
        this.updateListener = updateListener;
        this.timings = timings;
    }

    /**
     * Makes the evaluator of the endpoint's analyzers, or null when the endpoint has none (its
     * progress is then reported without results).
     */
    protected abstract AnalysisEvaluator createAnalysisEvaluator(CallbackIdentifier callbackIdentifier);

    @Override
    public void endpointStarted(CallbackIdentifier callbackIdentifier, Entity entity, Schema schema, String highWatermarkName) {
        // The evaluator may be null. The run is stored before the listener hears of the start.
        EndpointRun run = new EndpointRun(entity, highWatermarkName, createAnalysisEvaluator(callbackIdentifier));
        runningEndpoints.put(callbackIdentifier, run);
        // Only materialized entities have a hash; any other entity reports null.
        String nodeHash = entity instanceof MaterializedEntity ? ((MaterializedEntity) entity).getHash() : null;
        updateListener.endpointStarted(callbackIdentifier.getOutputEndpoint(), nodeHash, schema);
        // Running-query is reported right after the start, before any progress arrives.
        updateListener.endpointRunningQuery(callbackIdentifier.getOutputEndpoint());
    }

    @Override
    public void endpointUpdated(CallbackIdentifier callbackIdentifier, Long progress) {
        EndpointRun run = runningEndpoints.get(callbackIdentifier);
        // Progress for an endpoint that never started, or has already been removed, is dropped.
        if (run == null) {
            logger.warn("Job {}: progress for an endpoint that did not start: {}", jobId, callbackIdentifier);
            return;
        }
        try {
            // A LoomException fails only this endpoint. fail removes the run and ends its
            // evaluator.
            report(callbackIdentifier, run, progress, false);
        } catch (LoomException e) {
            fail(callbackIdentifier, e);
        }
    }

    @Override
    public void endpointDone(CallbackIdentifier callbackIdentifier) {
        // The run is removed first, so later progress for it is dropped and plan cancellation or
        // failure no longer sees it.
        EndpointRun run = runningEndpoints.remove(callbackIdentifier);
        if (run == null) {
            return;
        }
        AnalyzerEvaluationTimings analyzerTimings = null;
        try {
            // With a null progress, an incremental endpoint processes no new rows. A
            // non-incremental one is processed only if no earlier report analyzed it.
            report(callbackIdentifier, run, null, true);
        } catch (LoomException e) {
            // The run is already removed, so fail isn't used here. The finally block still ends
            // the evaluator.
            updateListener.endpointFailed(callbackIdentifier.getOutputEndpoint(), e);
            return;
        } finally {
            // The evaluator is ended whether report succeeded or threw, but its timings are used
            // only on success, because the catch returns.
            if (run.evaluator != null) {
                analyzerTimings = run.evaluator.end();
            }
        }
        // Timings are recorded under the endpoint's string form, and only when both the flow
        // timings and the analyzer timings exist.
        if (timings != null && analyzerTimings != null) {
            timings.addEvaluationTiming(callbackIdentifier.getOutputEndpoint().toString(), analyzerTimings);
        }
        updateListener.endpointFinished(callbackIdentifier.getOutputEndpoint(), analyzerTimings);
    }

    @Override
    public void planEnded() {
        finishFlow();
    }

    @Override
    public void planCancelled() {
        // If a run was removed meanwhile, only the evaluator end is skipped; cancellation is still
        // reported for it.
        for (CallbackIdentifier callbackIdentifier : runningEndpoints.keySet()) {
            EndpointRun run = runningEndpoints.remove(callbackIdentifier);
            if (run != null && run.evaluator != null) {
                run.evaluator.end();
            }
            updateListener.endpointCancelled(callbackIdentifier.getOutputEndpoint());
        }
        finishFlow();
    }

    @Override
    public void planFailed(LoomException e) {
        boolean endpointFailed = false;
        // Every endpoint still in the map fails with the same exception.
        for (CallbackIdentifier callbackIdentifier : runningEndpoints.keySet()) {
            fail(callbackIdentifier, e);
            endpointFailed = true;
        }
        if (!endpointFailed) {
            // No reported endpoint was running (a step before them failed): the flow itself failed.
            updateListener.endpointFailed(null, e);
        }
        finishFlow();
    }

    /**
     * With null timings, the listener receives null.
     */
    private void finishFlow() {
        if (timings != null) {
            timings.end();
        }
        updateListener.flowFinished(timings);
    }

    private void fail(CallbackIdentifier callbackIdentifier, LoomException e) {
        EndpointRun run = runningEndpoints.remove(callbackIdentifier);
        if (run != null && run.evaluator != null) {
            run.evaluator.end();
        }
        updateListener.endpointFailed(callbackIdentifier.getOutputEndpoint(), e);
    }

    /**
     * Analyzes the rows that came since the last report (all rows when the endpoint has no high
     * watermark column) and sends the results so far.
     */
    private void report(CallbackIdentifier callbackIdentifier, EndpointRun run, Long progress, boolean isFinalUpdate)
            throws LoomException {
        // The reported watermark is the new progress or, when there is none, the last recorded
        // one.
        Long highWaterMark = progress != null ? progress : run.lastHighWaterMark;
        // Without an evaluator, only the sampled flag is sent, using the watermark as the row
        // count.
        if (run.evaluator == null) {
            updateListener.endpointUpdated(callbackIdentifier.getOutputEndpoint(),
                    isSampled(run.entity, highWaterMark));
            return;
        }
        boolean incremental = run.highWatermarkName != null;
        // Incremental endpoints, which have a watermark column, are analyzed only on progress
        // reports, each from the last mark to the new one. For example, reports 100 then 250
        // process the ranges null to 100, then 100 to 250. Other endpoints are analyzed once, in
        // full, at their first report; later reports only reread the results.
        if (incremental ? progress != null : !run.analyzed) {
            AnalyzerPartitionTiming partitionTiming = new AnalyzerPartitionTiming();
            partitionTiming.start();
            run.evaluator.processResults(run.entity, run.highWatermarkName,
                    incremental ? run.lastHighWaterMark : null, incremental ? progress : null, partitionTiming);
            // This flag matters only to non-incremental runs.
            run.analyzed = true;
            if (progress != null) {
                run.lastHighWaterMark = progress;
            }
        }
        AnalysisEvaluationResults results;
        try {
            results = run.evaluator.resultsAtQuiescentPoint();
        } catch (ExecutionException e) {
            // A LoomException cause is rethrown as it is. Any other cause is wrapped as an
            // internal AnalyzerException.
            if (e.getCause() instanceof LoomException) {
                throw (LoomException) e.getCause();
            }
            throw new AnalyzerException(new ServerStatusInfo(new TableauErrorCode(-1268915184),
                    TableauErrorSource.System, TableauStatusCode.INTERNAL), e.getCause());
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the run is reported as aborted.
            Thread.currentThread().interrupt();
            throw new AnalyzerException(new ServerStatusInfo(new TableauErrorCode(-1268915183),
                    TableauErrorSource.System, TableauStatusCode.ABORTED), e);
        }
        // Null binning results become an empty map, because that listener parameter is non-null.
        // Sampling is judged from the results' row count, not from the watermark.
        updateListener.endpointUpdated(callbackIdentifier.getOutputEndpoint(),
                results.getRowResult(),
                results.getBinningResults() != null ? results.getBinningResults() : Collections.emptyMap(),
                results.getAnalyzerResults(),
                highWaterMark,
                isSampled(run.entity, results.getRowCount()),
                isFinalUpdate);
    }

    /** Whether the rows read so far are a sample: the row limit was reached or the source is sampled. */
    private static boolean isSampled(Entity entity, Long rowCount) {
        // An unknown row count is never treated as sampled.
        if (rowCount == null) {
            return false;
        }
        // Reaching a positive row limit means the rows are a sample. For example, a limit of 1000
        // and 1000 rows counts as sampled. A null or zero limit skips this test.
        if (entity.getRowLimit() != null && entity.getRowLimit() > 0 && rowCount >= entity.getRowLimit()) {
            return true;
        }
        return LogicalModelCompilerHelpers.isPhysicalEntitySampled(entity, rowCount);
    }

    /** What is known of one running endpoint. */
    private static final class EndpointRun {
        final Entity entity;
        final String highWatermarkName;
        final AnalysisEvaluator evaluator;
        /**
         * The watermark is null until the first progress report; analyzed becomes true after the
         * first processResults call.
         */
        Long lastHighWaterMark;
        boolean analyzed;

        EndpointRun(Entity entity, String highWatermarkName, AnalysisEvaluator evaluator) {
            this.entity = entity;
            this.highWatermarkName = highWatermarkName;
            this.evaluator = evaluator;
        }
    }
}
