package com.vallalor.loom.orchestration.api;

import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.Schema;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Receives the results of a flow run as they come: the flow's start, each endpoint's start, its
 * rows, bins and analyzer results as they grow, and how it ended, then the end of the flow.
 */
public interface FlowResultListener {

    void flowWaitingToStart(Schema schema);

    void flowStarted();

    void endpointStarted(OutputEndpoint outputEndpoint, String nodeHash, Schema resultSchema);

    /**
     * The endpoint's results so far; {@code isFinalUpdate} marks the last update before
     * {@link #endpointFinished}.
     */
    void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint,
                         @Nullable RowResult rows,
                         @Nonnull Map<String, BinningResult> domains,
                         @Nullable List<AnalyzerAndResult> analysisResults,
                         @Nullable Long highWaterMark,
                         boolean isCacheSampled,
                         boolean isFinalUpdate);

    /** The endpoint made progress that carries no results (it has no analyzers). */
    void endpointUpdated(@Nonnull OutputEndpoint outputEndpoint, boolean isCacheSampled);

    /** The endpoint's query is running and has not returned yet. */
    void endpointRunningQuery(@Nonnull OutputEndpoint outputEndpoint);

    void endpointFinished(OutputEndpoint outputEndpoint, AnalyzerEvaluationTimings analyzerEvaluationTimings);

    /** The endpoint failed; a null endpoint: the flow failed outside its running endpoints. */
    void endpointFailed(@Nullable OutputEndpoint outputEndpoint, LoomException loomException);

    void endpointCancelled(OutputEndpoint outputEndpoint);

    void flowFinished(FlowOperationTimings timings);
}
