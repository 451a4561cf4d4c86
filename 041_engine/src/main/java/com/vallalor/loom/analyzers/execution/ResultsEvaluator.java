/*
 * Builds one filtered, sorted query per processResults call and hands each batch it yields to a
 * row keeper and to every analyzer. Calls may come for several partitions, and each adds a future
 * to the running list. resultsAtQuiescentPoint waits for the futures started so far, then gathers
 * the results and splits binning results from the rest. end cancels whatever is still running and
 * returns the timings started in the constructor. The running list and each analyzer are guarded
 * by their own monitors.
 */
package com.vallalor.loom.analyzers.execution;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluationResults;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluator;
import com.vallalor.loom.analyzers.api.runtime.AnalysisFuture;
import com.vallalor.loom.analyzers.api.runtime.AnalysisQueryExecutor;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerTaskCreator;
import com.vallalor.loom.analyzers.simpleResultAnalyzer.SimpleResultAnalyzer;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.interactionOps.EntityTransformer;
import com.vallalor.loom.lang.interactionOps.InteractionExpressionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionSort;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

/**
 * Runs an endpoint's analyzers over the rows of its entity: the entity gets the interaction filters
 * and sorts (and, for incremental runs, a high-water-mark range), one query reads it, and every
 * batch of the result goes to all analyzers and to the first numInitialRows rows kept for display.
 */
public class ResultsEvaluator implements AnalysisEvaluator {
    private static final OutputEndpoint ENDPOINT = new OutputEndpoint("ResultsEvaluator");

    private final AnalysisQueryExecutor queryExecutor;
    private final List<Analyzer> analyzers;
    private final SimpleResultAnalyzer rows;
    @Nullable private final InteractionFilter filter;
    @Nullable private final InteractionFilter brushingFilter;
    @Nullable private final List<InteractionSort> sortList;
    private final ExpressionCompiler expressionCompiler;
    private final FlowEditSession flowEditSession;
    private final AnalyzerEvaluationTimings timings = new AnalyzerEvaluationTimings();
    /**
     * Holds one future per processResults call and is only read or written while holding its
     * monitor.
     */
    private final List<AnalysisFuture> running = new ArrayList<>();

    public ResultsEvaluator(int numInitialRows,
                            AnalysisQueryExecutor queryExecutor,
                            List<Analyzer> analyzers,
                            @Nullable InteractionFilter filter,
                            @Nullable InteractionFilter brushingFilter,
                            @Nullable List<InteractionSort> sortList,
                            ExpressionCompiler expressionCompiler,
                            FlowEditSession flowEditSession) {
        this.queryExecutor = queryExecutor;
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
        // change which analyzers get batches. A null list means no analyzers.
        this.analyzers = analyzers != null ? ImmutableList.copyOf(analyzers) : ImmutableList.of();
        this.rows = new SimpleResultAnalyzer(numInitialRows);
        this.filter = filter;
        this.brushingFilter = brushingFilter;
        this.sortList = sortList;
        this.expressionCompiler = expressionCompiler;
        this.flowEditSession = flowEditSession;
        timings.start();
    }

    /** Feeds every batch to the row keeper and all analyzers. */
    private class AllAnalyzers implements Analyzer {
        @Override
        public String getName() {
            return "results";
        }

        @Override
        public void analyze(AbstractColumnProvider[] batch) throws AnalyzerException {
            // The row keeper sees each batch before any analyzer does.
            rows.analyze(batch);
            for (Analyzer analyzer : analyzers) {
                // The same monitor guards getResult in resultsAtQuiescentPoint, so a result never
                // reflects half of a batch, even if the analyzer itself is not synchronized.
                synchronized (analyzer) {
                    analyzer.analyze(batch);
                }
            }
        }

        @Override
        public AnalysisResult getResult() {
            return rows.getResult();
        }
    }

    private static String highWaterMarkExpression(String hwmColumn, @Nullable Long low, @Nullable Long high) {
        // Wraps the name in brackets and doubles any closing bracket inside it, so column a]b
        // becomes [a]]b].
        String field = "[" + hwmColumn.replace("]", "]]") + "]";
        List<String> conditions = new ArrayList<>();
        if (low != null) {
            conditions.add(field + " > " + low);
        }
        if (high != null) {
            conditions.add(field + " <= " + high);
        }
        // Low is exclusive and high inclusive, so ranges (10, 20] and (20, 30] share no row. With
        // column id, low 10 and high 20, this gives [id] > 10 AND [id] <= 20. If both bounds were
        // null the result would be an empty string, which processResults never asks for.
        return String.join(" AND ", conditions);
    }

    @Override
    public void processResults(Entity entity, @Nullable String hwmColumn, @Nullable Long lowWaterMark,
                               @Nullable Long highWaterMark, @Nullable AnalyzerPartitionTiming timingInfo)
            throws LoomException {
        Entity current = entity;
        try {
            // The high-water-mark range is applied only when there is a column and at least one
            // bound. It goes on before the interaction filters and the sort.
            if (hwmColumn != null && (lowWaterMark != null || highWaterMark != null)) {
                current = EntityTransformer.addFilter(ENDPOINT, current,
                        new InteractionExpressionFilter(highWaterMarkExpression(hwmColumn, lowWaterMark, highWaterMark)),
                        expressionCompiler);
            }
            if (filter != null) {
                current = EntityTransformer.addFilter(ENDPOINT, current, filter, expressionCompiler);
            }
            if (brushingFilter != null) {
                current = EntityTransformer.addFilter(ENDPOINT, current, brushingFilter, expressionCompiler);
            }
            // Sorting is added last, after every filter, and an empty sort list adds nothing.
            if (sortList != null && !sortList.isEmpty()) {
                current = EntityTransformer.addSort(ENDPOINT, current, sortList, expressionCompiler);
            }
        } catch (LoomException e) {
            // Loom exceptions pass through unchanged. Any other failure while building the entity
            // is wrapped as an invalid-argument analyzer error.
            throw e;
        } catch (Exception e) {
            throw new AnalyzerException(new ServerStatusInfo(new TableauErrorCode(-1183544193),
                    TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT), e);
        }
        AnalyzerPartitionTiming timing = timingInfo != null ? timingInfo : new AnalyzerPartitionTiming();
        timing.start();
        // The query is started and its future recorded under the lock, so end sees every future
        // added before it takes that lock.
        synchronized (running) {
            running.add(queryExecutor.execute(new AnalyzerTaskCreator(new AllAnalyzers()), new LogicalModel(current),
                    timing, flowEditSession));
        }
    }

    @Override
    public AnalysisEvaluationResults resultsAtQuiescentPoint() throws ExecutionException, InterruptedException, LoomException {
        long rowCount = 0;
        List<AnalysisFuture> futures;
        // Copying under the lock and waiting outside it keeps processResults from blocking during
        // a long wait. Futures added after the copy are not waited for.
        synchronized (running) {
            futures = new ArrayList<>(running);
        }
        for (AnalysisFuture future : futures) {
            // The row count is the sum of what each future's waitForAll returns.
            rowCount += future.waitForAll();
        }
        Map<String, BinningResult> binningResults = new LinkedHashMap<>();
        List<AnalyzerAndResult> analyzerResults = new ArrayList<>();
        for (Analyzer analyzer : analyzers) {
            AnalysisResult result;
            synchronized (analyzer) {
                result = analyzer.getResult();
            }
            // Only an analyzer that says it bins and actually returns a binning result goes into
            // the map, keyed by its name. An analyzer that shares a name with an earlier one
            // replaces that entry. Every other result is listed with its analyzer.
            if (analyzer.isBinningAnalyzer() && result instanceof BinningResult) {
                binningResults.put(analyzer.getName(), (BinningResult) result);
            } else {
                analyzerResults.add(new AnalyzerAndResult(analyzer, result));
            }
        }
        return new AnalysisEvaluationResults(binningResults, analyzerResults, rowCount, (RowResult) rows.getResult());
    }

    @Override
    public AnalyzerEvaluationTimings end() {
        synchronized (running) {
            for (AnalysisFuture future : running) {
                if (!future.isDone()) {
                    // Unfinished queries are cancelled with interruption, finished ones are left
                    // alone, and the list is not cleared.
                    future.cancel(true);
                }
            }
        }
        timings.end();
        return timings;
    }
}
