/*
 * Supplies the analysis evaluator that the base orchestrator asks for on each output endpoint of a
 * flow run. The constructor hands the job id, listener and timings to FlowRunOrchestratorBase. It
 * keeps the per-endpoint analyzers, the shared analysis context, the expression compiler, the edit
 * session and the query executor. createAnalysisEvaluator combines the analyzers registered for
 * the callback's endpoint with the context's filter, brushing filter and sort list into a
 * ResultsEvaluator that starts from a fixed initial row count.
 */
package com.vallalor.loom.execution.engine.impl;

import com.google.common.collect.ListMultimap;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluator;
import com.vallalor.loom.analyzers.api.runtime.AnalysisQueryExecutor;
import com.vallalor.loom.analyzers.execution.ResultsEvaluator;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.execution.engine.AnalysisContext;
import com.vallalor.loom.flowEvaluation.api.CallbackIdentifier;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.orchestration.api.FlowResultListener;
import com.vallalor.loom.orchestration.impl.FlowRunOrchestratorBase;
import com.vallalor.loom.runtime.AqlRunner;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowRunOrchestrator extends FlowRunOrchestratorBase{

    private static final Logger logger = LoggerFactory.getLogger(FlowRunOrchestrator.class);


    /**
     * Initial row count given to every ResultsEvaluator. The constructor always assigns it, so
     * numInitialRows is 1000 for every instance.
     */
    public static final int DEFAULT_INITIAL_ROWS = 1000;
    private final ListMultimap<OutputEndpoint, Analyzer> analyzers;
    private final AnalysisContext analysisContext;
    private final AsyncRunner asyncRunner;
    private final int numInitialRows;
    private final ExpressionCompiler expressionCompiler;
    private final Provider<Entity, AqlRunner> availableRunners;
    private final FlowEditSession flowEditSession;
    private final AnalysisQueryExecutor queryExecutor;

    public FlowRunOrchestrator(UUID jobId, ExpressionCompiler expressionCompiler,
                               ListMultimap<com.vallalor.loom.common.fileformat.OutputEndpoint, Analyzer> analyzers,
                               AnalysisContext analysisContext,
                               FlowResultListener updateListener,
                               AsyncRunner asyncRunner, Provider<Entity, AqlRunner> availableRunners,
                               FlowOperationTimings timings, FlowEditSession flowEditSession, AnalysisQueryExecutor queryExecutor) {

        super(jobId, updateListener, timings);
        this.availableRunners = availableRunners;
        this.analyzers = analyzers;
        this.analysisContext = analysisContext;
        this.asyncRunner = asyncRunner;
        this.numInitialRows = DEFAULT_INITIAL_ROWS;
        this.expressionCompiler = expressionCompiler;
        this.flowEditSession = flowEditSession;
        this.queryExecutor = queryExecutor;
    }



    @Override
    protected AnalysisEvaluator createAnalysisEvaluator(CallbackIdentifier callbackIdentifier) {
        // Guava's ListMultimap.get returns an empty list, not null, for an endpoint with no
        // analyzers. Such an endpoint therefore still gets an evaluator, one that has no
        // analyzers.
        List<Analyzer> analyzers = this.analyzers.get(callbackIdentifier.outputEndpoint);
        if (analyzers == null) {
            logger.warn("No analyzers present for {}", callbackIdentifier.outputEndpoint);
            return null;
        }

        // The filter, brushing filter and sort list are read from the shared context on each call.
        // Evaluators for all endpoints therefore use whatever the context holds when each one is
        // created.
        AnalysisEvaluator evaluator = new ResultsEvaluator(
                numInitialRows,
                queryExecutor,
                analyzers,
                this.analysisContext.getFilter(),
                this.analysisContext.getBrushingFilter(),
                this.analysisContext.getSortList(),
                this.expressionCompiler,
                this.flowEditSession);

        return evaluator;
    }



}
