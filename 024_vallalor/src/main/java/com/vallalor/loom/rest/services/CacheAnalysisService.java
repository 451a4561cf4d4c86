/*
 * Declares a single call that runs a cache operation for an entity in a named flow against a list
 * of analyzers and returns the analysis evaluation results, with the kind of operation chosen by
 * an integer code.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluationResults;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.logicalmodel.Entity;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for running both analysis and location based cache operations.
 */
public interface CacheAnalysisService {
    /**
     * Entity, flow name and analyzer list are marked non-null, while the version and timings may
     * be null and the session carries no nullness annotation. Callers must handle execution,
     * interruption and loom failures.
     */
    AnalysisEvaluationResults runCacheOperation(
            int operationType,
            @Nonnull Entity entity,
            @Nonnull String flowName,
            @Nullable Long soqrVersion,
            @Nonnull List<Analyzer> analyzerList,
            @Nullable FlowOperationTimings flowOperationTimings,
            FlowEditSession session
    ) throws ExecutionException, InterruptedException, LoomException;
}
