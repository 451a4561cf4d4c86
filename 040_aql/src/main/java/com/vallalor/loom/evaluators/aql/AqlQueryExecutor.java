/*
 * Turns each analysis request into a callable AQL query task that returns a row count. The base
 * class calls the createQueryExecutor hook, and this class passes the hook's arguments, plus its
 * stored entity-to-runner provider, into a new AqlSingleQueryExecutor. The second constructor
 * covers the case where every entity is served by a single runner.
 */
package com.vallalor.loom.evaluators.aql;

import com.vallalor.loom.analyzers.api.runtime.AbstractQueryExecutor;
import com.vallalor.loom.analyzers.api.runtime.AnalysisFuture;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerTaskCreator;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.runtime.AqlRunner;

import java.util.concurrent.Callable;

/**
 * The AqlQueryExecutor creates AqlSingleQueryExecutor tasks that run analyses through AQL runners.
 *
 */
public class AqlQueryExecutor extends AbstractQueryExecutor {
    /**
     * The runner is looked up per entity by each task at call time, not at construction time.
     */
    private final Provider<Entity, AqlRunner> availableRunners;

    public AqlQueryExecutor(AsyncRunner runner,
                            Provider<Entity, AqlRunner> runnerMap) {
        super(runner);
        availableRunners = runnerMap;
    }

    public AqlQueryExecutor(final AsyncRunner runner, final AqlRunner aqlRunner) {
        // The lambda ignores the entity, so every entity maps to the same runner. If aqlRunner is
        // null, that only shows up when a task runs, as its IllegalStateException.
        this(runner, entity -> aqlRunner);
    }

    @Override
    protected Callable<Long> createQueryExecutor(final AsyncRunner runner,
                                                 final AnalyzerTaskCreator analysisRunner,
                                                 final LogicalModel logicalModel,
                                                 final AnalyzerPartitionTiming timingInfo,
                                                 final AnalysisFuture analysisFuture,
                                                 final FlowEditSession flowEditSession) {
        // A fresh executor is built on each call, so the only thing shared between queries is the
        // runner provider.
        return new AqlSingleQueryExecutor(availableRunners, runner, analysisRunner,
                logicalModel, timingInfo, analysisFuture, flowEditSession);
    }
}
