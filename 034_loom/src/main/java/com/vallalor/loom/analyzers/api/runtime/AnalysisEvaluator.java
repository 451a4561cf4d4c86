package com.vallalor.loom.analyzers.api.runtime;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.logicalmodel.Entity;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

/**
 * Runs an endpoint's analyzers over the rows of an entity and reports their results.
 */
public interface AnalysisEvaluator {
    /**
     * Starts analyzing the rows of {@code entity}. When {@code hwmColumn} is given, only rows whose
     * high-water-mark value lies after {@code lowWaterMark} and up to {@code highWaterMark} are
     * analyzed (a null mark leaves that side open).
     */
    void processResults(Entity entity, @Nullable String hwmColumn, @Nullable Long lowWaterMark,
                        @Nullable Long highWaterMark, @Nullable AnalyzerPartitionTiming timingInfo)
            throws LoomException;

    /** Waits until all started work is done and returns the results at that point. */
    AnalysisEvaluationResults resultsAtQuiescentPoint() throws ExecutionException, InterruptedException, LoomException;

    /** Cancels what is still running and returns the timings of the evaluation. */
    AnalyzerEvaluationTimings end();
}
