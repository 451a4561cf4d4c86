package com.vallalor.loom.analyzers.api.runtime;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;

import java.util.concurrent.Callable;

/**
 * Submits the query of each execution to the runner; subclasses say how the query is run.
 */
public abstract class AbstractQueryExecutor implements AnalysisQueryExecutor {
    private final AsyncRunner runner;

    protected AbstractQueryExecutor(AsyncRunner runner) {
        this.runner = runner != null ? runner : new NoOpAsyncRunner();
    }

    @Override
    public AnalysisFuture execute(AnalyzerTaskCreator taskCreator, LogicalModel logicalModel,
                                  AnalyzerPartitionTiming timingInfo, FlowEditSession flowEditSession) {
        AnalysisFuture analysisFuture = new AnalysisFuture();
        Callable<Long> query = createQueryExecutor(runner, taskCreator, logicalModel, timingInfo, analysisFuture, flowEditSession);
        analysisFuture.setQueryFuture(runner.submit(query));
        return analysisFuture;
    }

    /**
     * The query task: it runs the model's query and, for every batch of the result, submits a task
     * made by {@code analysisRunner} to {@code runner} and adds it to {@code analysisFuture}.
     */
    protected abstract Callable<Long> createQueryExecutor(AsyncRunner runner,
                                                          AnalyzerTaskCreator analysisRunner,
                                                          LogicalModel logicalModel,
                                                          AnalyzerPartitionTiming timingInfo,
                                                          AnalysisFuture analysisFuture,
                                                          FlowEditSession flowEditSession);
}
