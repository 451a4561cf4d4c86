/*
 * Runs one cache pass of a set of analyzers over an entity and returns their results once
 * evaluation settles. A `ResultsEvaluator` is built per call from the injected query executor and
 * expression compiler. It is fed the entity with the high-water-mark column and optional mark,
 * then is always ended. Its timings are recorded under this class's name only when the caller
 * supplies a timing sink.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluationResults;
import com.vallalor.loom.analyzers.api.runtime.AnalysisQueryExecutor;
import com.vallalor.loom.analyzers.execution.ResultsEvaluator;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.rest.services.CacheAnalysisService;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements cache analysis operations with dependencies
 */
@Component
public class CacheAnalysisServiceImpl implements CacheAnalysisService {
    private final AnalysisQueryExecutor queryExecutor;
    private final ExpressionCompiler expressionCompiler;
    /**
     * Built once from the class's simple name; its string form becomes the key for every
     * evaluation timing this service records.
     */
    private final OutputEndpoint endpoint = OutputEndpoint.of(CacheAnalysisServiceImpl.class.getSimpleName());

    @Autowired
    public CacheAnalysisServiceImpl(
            AnalysisQueryExecutor queryExecutor,
            ExpressionCompiler expressionCompiler
    ) {
        this.queryExecutor = queryExecutor;
        this.expressionCompiler = expressionCompiler;
    }

    @Override
    public AnalysisEvaluationResults runCacheOperation(
            int rowCount,
            @Nonnull Entity entity,
            @Nonnull String hwmColumn,
            @Nullable Long highwaterMark,
            @Nonnull List<Analyzer> analyzers,
            @Nullable FlowOperationTimings timings,
            FlowEditSession flowEditSession
    ) throws ExecutionException, InterruptedException, LoomException {
        // A fresh evaluator per call, so no evaluation state is shared between concurrent calls on
        // this singleton component; the three nulls leave those constructor options unset.
        ResultsEvaluator resultsEvaluator = new ResultsEvaluator(rowCount, queryExecutor, analyzers, null,
                null, null, expressionCompiler, flowEditSession);

        try{
            // No end mark is given, only the optional starting `highwaterMark`; a null mark is
            // passed through as is.
            resultsEvaluator.processResults(entity, hwmColumn, null, highwaterMark, null);
            return resultsEvaluator.resultsAtQuiescentPoint();
        } finally {
            // Ending in `finally` releases the evaluator and collects its timings whether
            // processing succeeded or threw; the original exception still propagates afterwards.
            AnalyzerEvaluationTimings analyzerEvaluationTimings = resultsEvaluator.end();
            if (timings != null) {
                timings.addEvaluationTiming(endpoint.toString(), analyzerEvaluationTimings);
            }
        }
    }
}
