/*
 * Collects the per-endpoint results of a flow run into a concurrent map and hands them out as
 * LoomRunResults. An endpoint must first be registered by endpointStarted. The update, finish and
 * failure callbacks use computeIfPresent, so calls for an endpoint that was never registered are
 * dropped; the asserts flag this only when enabled. Each update builds a new LoomRunEndpointResult
 * that keeps the earlier row list and appends the new row. Finishing copies the entry and adds
 * timings, failure replaces the entry with an error result, and flowFinished stores the overall
 * timings that resultsAsRunResults reads.
 */
package com.vallalor.loom.execution.engine.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.Endpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.execution.engine.LoomRunEndpointResult;
import com.vallalor.loom.execution.engine.LoomRunResults;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.orchestration.api.FlowResultListener;
import com.vallalor.loom.runtime.Evaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VisibleForTesting
public class FlowResultsGatherer implements FlowResultListener {


    private static final Logger logger = LoggerFactory.getLogger(Evaluator.class);

    private final ConcurrentHashMap<Endpoint, LoomRunEndpointResult> results;
    private FlowOperationTimings timings = null;

    public FlowResultsGatherer() {
        this.results = new ConcurrentHashMap<>();
    }

    /**
     * Mutates existingRowResults in place, so the caller's list grows by one row. A null rowResult
     * leaves the list as it was.
     */
    public static LoomRunEndpointResult createEndpointResult(@Nonnull List<RowResult> existingRowResults, @Nullable RowResult rowResult,
            @Nonnull Map<String, BinningResult> domains,
            @Nonnull Schema schema, @Nullable List<AnalyzerAndResult> analyzerResults, @Nullable AnalyzerEvaluationTimings timings, boolean isCacheSampled) {
        if (rowResult != null) {
             existingRowResults.add(rowResult);
        }
        return new LoomRunEndpointResult(domains, isCacheSampled, existingRowResults, schema, analyzerResults, timings);
    }

    @Override
    public void flowWaitingToStart(Schema schema) {
        //do nothing
    }

    @Override
    public void flowStarted() {
        //do nothing
    }


    @Override
    public void endpointStarted(OutputEndpoint outputEndpoint, String nodeHash, Schema outputSchema) {

        // The initial entry has no domains, is not cache-sampled and holds an empty mutable
        // ArrayList, which later updates append rows to.
        this.results.put(outputEndpoint, new LoomRunEndpointResult(null, false,
                new ArrayList<>(), outputSchema, null, null));
    }


    @Override
    public void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint, @Nullable RowResult rowResult, @Nonnull Map<String, BinningResult> domains, @Nullable List<AnalyzerAndResult> analyzerResults, @Nullable Long highWaterMark, boolean isCacheSampled, boolean isFinalUpdate) {
        assert this.results.containsKey(outputEndpoint);
        this.results.computeIfPresent(
                outputEndpoint,
                (endpoint, result) -> {
                    List<RowResult> rowStatuses = result.getRowResult();
                    // Domains, analyzer results and the sampled flag are replaced by this call's
                    // values, while the row list is the same growing instance. Timings are passed
                    // as null, so any timings held by the earlier entry are dropped.
                    return createEndpointResult(rowStatuses, rowResult, domains, result.getSchema(), analyzerResults, null, isCacheSampled);
                }
        );
    }

    public void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint, boolean isCacheSampled) {
    }


    public void endpointRunningQuery(@Nonnull OutputEndpoint outputEndpoint) {
    }


    @Override
    public void endpointFinished(
            OutputEndpoint outputEndpoint,
            AnalyzerEvaluationTimings analyzerEvaluationTimings) {

        assert this.results.containsKey(outputEndpoint);
        // All fields of the current entry are kept, and only the analyzer timings are set.
        this.results.computeIfPresent(
                outputEndpoint,
                (endpoint, result) -> new LoomRunEndpointResult(result.getBinningResults(),
                        result.getIsCacheSampled(), result.getRowResult(), result.getSchema(), result.getAnalyzerResults(),
                        analyzerEvaluationTimings));

    }

    public void endpointFailed(
            OutputEndpoint outputEndpoint,
            LoomException loomException) {
        // The exception is written to standard error and also logged. The logging happens before
        // the null check, so a null endpoint is still reported.
        loomException.printStackTrace();
        logger.error("Flow failed because of endpoint " + outputEndpoint, loomException);
        if (outputEndpoint == null) {
            return;
        }
        // The error result replaces everything gathered for the endpoint, including the rows
        // collected so far.
        this.results.computeIfPresent(
                outputEndpoint,
                (endpoint, result) -> new LoomRunEndpointResult(loomException));

    }

    public void endpointCancelled(OutputEndpoint outputEndpoint) {
    }

    @Override
    public void flowFinished(FlowOperationTimings timings) {
        this.timings = timings;
    }

    public LoomRunResults resultsAsRunResults() {
        // timings stays null until flowFinished has been called.
        return new LoomRunResults(this.results, timings);
    }




}
