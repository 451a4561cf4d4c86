/*
 * Drives the orchestrator's evaluation-listener side by hand, calling endpointStarted,
 * endpointUpdated, endpointDone and the plan-level methods in the order a flow run would. It
 * checks two outputs: the row ranges handed to the analysis evaluator and the sequence of
 * callbacks that reach the flow result listener. The evaluator is injected through an anonymous
 * subclass, and both fakes turn each call into a string so that whole sequences can be compared at
 * once. The cases cover high-water-mark ranges, a run without a high-water-mark column, a failing
 * analysis, and plan failures with and without a started endpoint.
 */
package com.vallalor.loom.orchestration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluationResults;
import com.vallalor.loom.analyzers.api.runtime.AnalysisEvaluator;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerAndResult;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.common.timingStructure.AnalyzerEvaluationTimings;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;
import com.vallalor.loom.flowEvaluation.api.CallbackIdentifier;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.orchestration.api.FlowResultListener;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class FlowRunOrchestratorBaseTest {
    /**
     * ENDPOINT and ID share node id "node1", which is also the node that the entity from orders()
     * is associated with.
     */
    private static final OutputEndpoint ENDPOINT = OutputEndpoint.of("node1");
    private static final CallbackIdentifier ID = new CallbackIdentifier(ENDPOINT, "node1");

    /** Counts the rows of each range it is given, as an endpoint's analyzers would analyze them. */
    private static final class RangeCounter implements AnalysisEvaluator {
        final List<String> ranges = new ArrayList<>();
        /**
         * When set, every processResults call throws before it records a range, so a failed
         * analysis adds no range.
         */
        boolean fail;

        @Override
        public void processResults(Entity entity, String hwmColumn, Long low, Long high, AnalyzerPartitionTiming timing)
                throws LoomException {
            if (fail) {
                throw new LangSystemException(new ServerStatusInfo(new TableauErrorCode(1),
                        TableauErrorSource.System, TableauStatusCode.INTERNAL));
            }
            // A range is written as "low..high", and a null bound prints as "null", so the first
            // range of a run reads "null..10".
            ranges.add(low + ".." + high);
        }

        @Override
        public AnalysisEvaluationResults resultsAtQuiescentPoint() {
            // The third argument is the number of ranges processed so far; the maps and the list
            // stay empty because only ranges are under test.
            return new AnalysisEvaluationResults(Collections.emptyMap(), Collections.emptyList(), ranges.size(), null);
        }

        @Override
        public AnalyzerEvaluationTimings end() {
            return new AnalyzerEvaluationTimings();
        }
    }

    /**
     * Turns each listener callback into a string; flowWaitingToStart and flowStarted never appear
     * in any expected list, so the orchestrator is expected not to call them on these paths.
     */
    private static final class Recorder implements FlowResultListener {
        final List<String> calls = new ArrayList<>();

        public void flowWaitingToStart(Schema schema) { calls.add("waiting"); }
        public void flowStarted() { calls.add("started"); }
        public void endpointStarted(OutputEndpoint outputEndpoint, String nodeHash, Schema resultSchema) {
            calls.add("endpointStarted");
        }
        public void endpointUpdated(OutputEndpoint outputEndpoint, RowResult rows, Map<String, BinningResult> domains,
                                    List<AnalyzerAndResult> analysisResults, Long highWaterMark, boolean isCacheSampled,
                                    boolean isFinalUpdate) {
            // Prints the high-water mark and adds " final" for the final update, so "updated 25
            // final" is the update sent when the endpoint is done.
            calls.add("updated " + highWaterMark + (isFinalUpdate ? " final" : ""));
        }
        public void endpointUpdated(OutputEndpoint outputEndpoint, boolean isCacheSampled) { calls.add("progress"); }
        public void endpointRunningQuery(OutputEndpoint outputEndpoint) { calls.add("running"); }
        public void endpointFinished(OutputEndpoint outputEndpoint, AnalyzerEvaluationTimings timings) {
            calls.add("finished");
        }
        public void endpointFailed(OutputEndpoint outputEndpoint, LoomException loomException) {
            // A null endpoint marks a failure of the whole flow rather than of one endpoint, and
            // prints as "failed null".
            calls.add(outputEndpoint == null ? "failed null" : "failed");
        }
        public void endpointCancelled(OutputEndpoint outputEndpoint) { calls.add("cancelled"); }
        public void flowFinished(FlowOperationTimings timings) { calls.add("flowFinished"); }
    }

    private static FlowRunOrchestratorBase orchestrator(Recorder recorder, AnalysisEvaluator evaluator) {
        // Every endpoint of this orchestrator gets the same evaluator, whatever callback
        // identifier it asks for, so a test can read the ranges from one object.
        return new FlowRunOrchestratorBase(UUID.randomUUID(), recorder, new FlowOperationTimings()) {
            @Override
            protected AnalysisEvaluator createAnalysisEvaluator(CallbackIdentifier callbackIdentifier) {
                return evaluator;
            }
        };
    }

    /**
     * A single integer field "id" associated with node1, which is enough for the orchestrator to
     * start an endpoint.
     */
    private static Entity orders() {
        return new PhysicalEntityBuilder()
                .setName("orders")
                .putField("id", new PhysicalField("id", "integer", null, false, null, "node1", "id", "orders", "node1", 0,
                        ImmutableMap.of(), false))
                .setAssociatedNodeIds(List.of("node1"))
                .build();
    }

    @Test
    void eachHighWaterMarkIsAnalyzedFromTheLastOneAndTheResultsReachTheListener() {
        Recorder recorder = new Recorder();
        RangeCounter evaluator = new RangeCounter();
        FlowRunOrchestratorBase orchestrator = orchestrator(recorder, evaluator);

        // "hwm" names the high-water-mark column, which turns each later update into a bounded
        // range of rows.
        orchestrator.endpointStarted(ID, orders(), null, "hwm");
        orchestrator.endpointUpdated(ID, 10L);
        // Each range starts at the previous mark: 10 and then 25 give the ranges null..10 and
        // 10..25.
        orchestrator.endpointUpdated(ID, 25L);
        // Done adds no range of its own, yet it sends a final update that repeats the last mark,
        // 25.
        orchestrator.endpointDone(ID);
        // Ending the plan adds "flowFinished" after the endpoint's "finished".
        orchestrator.planEnded();

        assertEquals(List.of("null..10", "10..25"), evaluator.ranges);
        // "running" follows endpointStarted at once, before any update arrives.
        assertEquals(List.of("endpointStarted", "running", "updated 10", "updated 25", "updated 25 final", "finished",
                "flowFinished"), recorder.calls);
    }

    @Test
    void withoutHighWaterMarkTheRowsAreAnalyzedOnce() {
        Recorder recorder = new Recorder();
        RangeCounter evaluator = new RangeCounter();
        FlowRunOrchestratorBase orchestrator = orchestrator(recorder, evaluator);

        // No high-water-mark column, so an update carries a progress value but cannot bound a
        // range.
        orchestrator.endpointStarted(ID, orders(), null, null);
        orchestrator.endpointUpdated(ID, 100L);
        orchestrator.endpointDone(ID);

        // The 100 passed to endpointUpdated never becomes a bound; the rows are analyzed once, as
        // a single range from null to null.
        assertEquals(List.of("null..null"), evaluator.ranges);
    }

    @Test
    void aFailingAnalysisFailsTheEndpointAndAFailedPlanFailsTheRunningOnes() {
        Recorder recorder = new Recorder();
        RangeCounter evaluator = new RangeCounter();
        // Every analysis of this orchestrator's endpoint now throws.
        evaluator.fail = true;
        FlowRunOrchestratorBase orchestrator = orchestrator(recorder, evaluator);
        orchestrator.endpointStarted(ID, orders(), null, "hwm");
        // The analysis throws here, so the endpoint is failed instead of receiving an "updated 10"
        // callback.
        orchestrator.endpointUpdated(ID, 10L);
        assertEquals(List.of("endpointStarted", "running", "failed"), recorder.calls);

        Recorder second = new Recorder();
        FlowRunOrchestratorBase other = orchestrator(second, new RangeCounter());
        other.endpointStarted(ID, orders(), null, "hwm");
        // The plan fails while the endpoint is started but has received no update or done.
        other.planFailed(new LangSystemException(new ServerStatusInfo(new TableauErrorCode(2),
                TableauErrorSource.System, TableauStatusCode.INTERNAL)));
        // The started endpoint is failed first, and the flow still finishes afterwards.
        assertEquals(List.of("endpointStarted", "running", "failed", "flowFinished"), second.calls);

        // a step before the endpoints failed: the flow fails (a failure with no endpoint) before it finishes
        Recorder third = new Recorder();
        // No endpoint was ever started, so the failure reaches the listener with a null endpoint.
        orchestrator(third, new RangeCounter()).planFailed(new LangSystemException(new ServerStatusInfo(
                new TableauErrorCode(3), TableauErrorSource.System, TableauStatusCode.INTERNAL)));
        assertEquals(List.of("failed null", "flowFinished"), third.calls);
    }
}
