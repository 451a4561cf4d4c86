/*
 * Tests running a flow and gathering its analysis results without a data engine. runner builds a
 * plan whose root leads to one execution unit for the orders endpoint, and hands an orchestrator
 * the analyzers keyed by endpoint. InMemoryRows feeds those analyzers their rows, while NoTables
 * rejects any table read or write. Results collect in a FlowResultsGatherer, which the tests read
 * back per endpoint. Further tests cover a failed evaluation future, how bin strategies decide the
 * domain analyzers for a schema, and which rows the simple result analyzer keeps by high
 * watermark.
 */
package com.vallalor.loom.execution.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AbstractQueryExecutor;
import com.vallalor.loom.analyzers.api.runtime.AnalysisFuture;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerTaskCreator;
import com.vallalor.loom.analyzers.simpleResultAnalyzer.SimpleResultAnalyzerContext;
import com.vallalor.loom.analyzers.totalRowCountAnalyzer.TotalRowCountAnalyzer;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.execution.engine.analyzerCreators.SimpleResultAnalyzerCreator;
import com.vallalor.loom.execution.engine.binStrategy.BinAllColumns;
import com.vallalor.loom.execution.engine.binStrategy.BinNoColumns;
import com.vallalor.loom.execution.engine.domainAnalyzers.DomainAnalyzerCreator;
import com.vallalor.loom.execution.engine.impl.FlowResultsGatherer;
import com.vallalor.loom.execution.engine.impl.FlowRunOrchestrator;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import com.vallalor.loom.lang.backend.ExecutionPlanImpl;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.loom.runtime.AqlRunnerProvider;
import com.vallalor.loom.runtime.EvaluationInstance;
import com.vallalor.loom.runtime.Evaluator;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OnStartCallback;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class FlowRunnerTest {
    /**
     * The one endpoint: the execution unit in runner and the analyzer multimaps are keyed by it,
     * so gathered results are looked up with it too.
     */
    private static final OutputEndpoint ENDPOINT = OutputEndpoint.of("orders");

    /** The rows of the orders table, in two batches, as the data engine would return them. */
    private static final class InMemoryRows extends AbstractQueryExecutor {
        InMemoryRows(AsyncRunner runner) {
            super(runner);
        }

        /**
         * Stands in for the query. The returned callable submits one analysis task per batch to
         * the analysis future and returns the total row count.
         */
        @Override
        protected Callable<Long> createQueryExecutor(AsyncRunner runner, AnalyzerTaskCreator analysisRunner,
                                                     LogicalModel logicalModel, AnalyzerPartitionTiming timingInfo,
                                                     AnalysisFuture analysisFuture, FlowEditSession flowEditSession) {
            return () -> {
                // Batch 0 holds ids 10, 20 and 30, batch 1 ids 40 and 50. Both tasks come from the
                // same task creator, so both batches pass through the analyzers it was built for.
                analysisFuture.addTask(runner.submit(analysisRunner.create(batch(0, 10, 20, 30), timingInfo)));
                analysisFuture.addTask(runner.submit(analysisRunner.create(batch(1, 40, 50), timingInfo)));
                // Kept equal to the rows submitted above, 3 + 2 = 5.
                return 5L;
            };
        }

        /**
         * Wraps the ids as one integer column named id, with an empty BitSet, tagged with the
         * given batch number.
         */
        private static AbstractColumnProvider[] batch(int number, long... ids) {
            return new AbstractColumnProvider[]{new LongColumnProvider("id", "integer", ids.length, new BitSet(), ids, number)};
        }
    }

    /** Reads no table: the plan's only unit is not materialized. */
    private static final class NoTables implements AqlRunner {
        /**
         * Both read paths throw, so a run that tried to write the unit to a table or select its
         * rows through this runner fails instead of quietly getting no rows.
         */
        @Override
        public WaitForAsyncRequestResultPresModel selectIntoAsync(Entity entity, com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity materializedEntity,
                String query, OutputEndpoint outputEndpoint, OnStartCallback onStartCallback,
                HighWatermarkCallback highWatermarkCallback, Path flowFile, int rowsPerBatch,
                FlowEditSession flowEditSession, Map<String, String> attributes) {
            throw new IllegalStateException("no table is written");
        }

        @Override
        public long selectAsync(Entity entity, OnStartCallback onStartCallback, NextResultCallback nextResultCallback,
                                int batchsize, String query, FlowEditSession flowEditSession) {
            throw new IllegalStateException("rows come from the query executor");
        }

        /**
         * Nothing to cancel, as no query is started here.
         */
        @Override
        public void cancelAsyncRun(long id, FlowEditSession flowEditSession) {
        }
    }

    /**
     * The entity behind the orders unit: one integer field id, associated with the node id orders.
     */
    private static Entity orders() {
        return new PhysicalEntityBuilder()
                .setName("orders")
                .putField("id", new PhysicalField("id", "integer", null, false, null, "orders", "id", "orders", "orders", 0,
                        ImmutableMap.of(), false))
                .setAssociatedNodeIds(List.of("orders"))
                .build();
    }

    /**
     * The evaluation instance and the orchestrator share one NoOpAsyncRunner and one
     * AqlRunnerProvider, whose runner is NoTables.
     */
    private static FlowRunner runner(ListMultimap<OutputEndpoint, Analyzer> analyzers, FlowResultsGatherer gatherer) {
        AsyncRunner async = new NoOpAsyncRunner();
        AqlRunnerProvider runners = new AqlRunnerProvider(new ArrayList<>(), new NoTables());
        ExecutionUnit orders = new ExecutionUnit("hash", ENDPOINT, new LogicalModel(orders()), 0);
        ExecutionUnit root = ExecutionUnit.createRoot();
        // The orders unit hangs under the root and is also the plan's only unit in its set.
        root.getNext().add(orders);
        Evaluator evaluator = new Evaluator(runners, async, LoomCompiler.getFederationCompiler(), null, null, null,
                null, null, null);
        EvaluationInstance instance = evaluator.createEvaluationInstance(new ExecutionPlanImpl(root, Set.of(orders), null),
                Path.of("flow.tds"), Optional.empty(), null, null);
        // The orchestrator gets the caller's analyzers and gatherer, and InMemoryRows as its query
        // executor, which is where the rows come from.
        FlowRunOrchestrator orchestrator = new FlowRunOrchestrator(UUID.randomUUID(), LoomCompiler.getFederationCompiler(),
                analyzers, LoomEngine.EMPTY_ANALYSIS_CONTEXT, gatherer, async, runners, new FlowOperationTimings(), null,
                new InMemoryRows(async));
        return new FlowRunner(instance, orchestrator);
    }

    @Test
    void aFlowRunAnalyzesTheRowsOfItsEndpointAndGathersTheResults() throws Exception {
        ListMultimap<OutputEndpoint, Analyzer> analyzers = ArrayListMultimap.create();
        analyzers.put(ENDPOINT, new TotalRowCountAnalyzer());
        FlowResultsGatherer gatherer = new FlowResultsGatherer();

        // The count checked below is 5 because both batches, 3 and 2 rows, reached the analyzer
        // before its result was gathered.
        assertEquals(1, runner(analyzers, gatherer).call().size());

        LoomRunEndpointResult result = gatherer.resultsAsRunResults().endpointResults.get(ENDPOINT);
        TotalRowCountAnalyzer.TotalRowCountResult count =
                (TotalRowCountAnalyzer.TotalRowCountResult) result.getAnalyzerResults().get(0).result;
        assertEquals(5, count.rowCount);
    }

    @Test
    void aFailingAnalyzerFailsItsEndpointAndTheRunGoesOn() throws Exception {
        MaestroLocalizationFactory.initialize();
        ListMultimap<OutputEndpoint, Analyzer> analyzers = ArrayListMultimap.create();
        // Throws on every batch, so this endpoint's analysis cannot finish.
        analyzers.put(ENDPOINT, new TotalRowCountAnalyzer() {
            @Override
            public synchronized void analyze(AbstractColumnProvider[] batch) {
                throw new IllegalStateException("broken analyzer");
            }
        });
        FlowResultsGatherer gatherer = new FlowResultsGatherer();

        // The failure does not escape call. It still returns its one entry, and the gatherer
        // records an exception against the endpoint.
        assertEquals(1, runner(analyzers, gatherer).call().size());

        assertNotNull(gatherer.resultsAsRunResults().endpointResults.get(ENDPOINT).getLoomException());
    }

    @Test
    void aLoomExceptionThatWrapsACauseReachesTheCallerItself() {
        MaestroLocalizationFactory.initialize();
        LangSystemException failure = new LangSystemException(new ServerStatusInfo(new TableauErrorCode(0x1234),
                TableauErrorSource.Client, TableauStatusCode.NOT_FOUND), new IOException("no such file"), "flow.tfl");

        // The first argument is a lambda that ignores its listener and returns an already failed
        // future. No orchestrator is passed, as nothing is run.
        FlowRunner runner = new FlowRunner(listener -> CompletableFuture.failedFuture(failure), null);

        // assertSame requires the very instance to be thrown, not a wrapper around it, even though
        // it carries an IOException cause.
        assertSame(failure, assertThrows(LangSystemException.class, runner::call));
    }

    @Test
    void binningNoColumnsCreatesNoAnalyzersAndBinningAllColumnsOneAField() {
        // The registry is static and shared across tests, so it is initialized only if no earlier
        // test did so.
        if (!AnalyzerRegistry.isInitialized()) {
            AnalyzerRegistry.init();
        }
        Schema schema = new Schema(List.of(
                new OutputField("id", "id", null, "integer", null, true, 0, FieldClassification.user, "id", false, null, false),
                new OutputField("city", "city", null, "string", null, true, 1, FieldClassification.user, "city", false, null, false)));

        // With two schema fields, binning all columns gives one analyzer per field, 2, and binning
        // none gives 0.
        assertEquals(2, DomainAnalyzerCreator.createAnalyzers(Map.of(), null, BinAllColumns.INSTANCE, schema, null).size());
        assertEquals(0, DomainAnalyzerCreator.createAnalyzers(Map.of(), null, BinNoColumns.INSTANCE, schema, null).size());
    }

    @Test
    void theFirstRowsAreThoseWithTheLowestHighWaterMark() throws Exception {
        if (!AnalyzerRegistry.isInitialized()) {
            AnalyzerRegistry.init();
        }
        Schema schema = new Schema(List.of(
                new OutputField("id", "id", null, "integer", null, true, 0, FieldClassification.user, "id", false, null, false),
                new OutputField("hwm", "hwm", null, "integer", null, true, 1, FieldClassification.highwatermark, "hwm", false, null, false)));
        // Keyed on the hwm field with 2, matching the two rows expected back; the test uses the
        // first analyzer the creator returns.
        Analyzer rows = new SimpleResultAnalyzerCreator(new SimpleResultAnalyzerContext("hwm", 2))
                .createAnalyzers(ENDPOINT, schema, true, null, null).get(0);

        // Batch 1 arrives first with hwm 4 and 3, then batch 0 with 2 and 1. Of the four rows, the
        // two with the lowest hwm, 1 and 2, come back in ascending hwm order whatever the arrival
        // order.
        rows.analyze(new AbstractColumnProvider[]{
                new LongColumnProvider("id", "integer", 2, new BitSet(), new long[]{40, 30}, 1),
                new LongColumnProvider("hwm", "integer", 2, new BitSet(), new long[]{4, 3}, 1)});
        rows.analyze(new AbstractColumnProvider[]{
                new LongColumnProvider("id", "integer", 2, new BitSet(), new long[]{20, 10}, 0),
                new LongColumnProvider("hwm", "integer", 2, new BitSet(), new long[]{2, 1}, 0)});

        assertEquals(List.of(List.of(10L, 1L), List.of(20L, 2L)), ((RowResult) rows.getResult()).getRows());
    }
}
