/*
 * Tests for the suggestion analysis built on per-column binning results, and for how its tasks and
 * results behave. The first test feeds bins for three columns through MaestroAdpImpl and checks
 * that each column gets exactly one suggestion of the expected kind. The second uses a runner that
 * never runs what it is given, so cancel can be checked against tasks that are still queued. The
 * third merges two analyzers' results for one column through SuggestionAnalysisTask and checks
 * that neither analyzer's own result changes. The last checks which source strings FuzzyMatchImpl
 * pairs with a target.
 */
package com.vallalor.loom.adp;

import com.vallalor.loom.adp.analysisTasks.SuggestionAnalysisTask;
import com.vallalor.loom.adp.analyzers.MaestroAdpAnalyzer;
import com.vallalor.loom.adp.suggestions.AdpSuggestion;
import com.vallalor.loom.adp.suggestions.AdpSuggestionAnalysisResult;
import com.vallalor.loom.adp.suggestions.MaestroAdpSuggestionResult;
import com.vallalor.loom.adp.suggestions.MaestroTrimSpacesSuggestion;
import com.vallalor.loom.adp.suggestions.MaestroUniqueColumnSuggestion;
import com.vallalor.loom.adp.suggestions.Suggestions;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import com.vallalor.loom.lang.api.runtime.RunnerStats;
import com.elverel.fuzzy.FuzzyMatchImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MaestroAdpSuggestionTest {
    /**
     * Builds an OutputField from only a name, type and position, with every other constructor
     * argument fixed, so each test's schema stays short.
     */
    private static OutputField field(String name, String type, int index) {
        return new OutputField(name, name, null, type, null, true, index, FieldClassification.user, name, false, null, false);
    }

    private static BinningResult bins(Bin... bins) {
        // The bin count argument follows the number of bins given; the other numbers are the same
        // for every test.
        return new BinningResult(1, List.of(bins), 4, bins.length, null);
    }

    @Test
    void suggestsCleaningFromTheBinsOfEachColumn() {
        Schema schema = new Schema(List.of(field("city", "string", 0), field("id", "integer", 1), field("notes", "string", 2)));
        // Each column is set up to draw one kind of suggestion: city has one padded value among
        // four rows (1 + 3), every id value appears once, and notes holds only nulls.
        Map<String, BinningResult> binningResults = Map.of(
                "city", bins(Bin.ofValue(" Oslo", 1, null), Bin.ofValue("Rome", 3, null)),
                "id", bins(Bin.ofValue(1L, 1, null), Bin.ofValue(2L, 1, null), Bin.ofValue(3L, 1, null), Bin.ofValue(4L, 1, null)),
                "notes", bins(Bin.ofValue(null, 4, null)));

        MaestroAdp adp = new MaestroAdpImpl(true, new NoOpAsyncRunner());
        // Results are read only after waitForAllTasksComplete returns.
        adp.runSuggestionAnalysisFromBinningResults(null, schema, binningResults);
        adp.waitForAllTasksComplete();

        // The suggestion result is looked up under the key "MaestroAdpSuggestionResult" and cast
        // to its concrete type.
        AdpSuggestionAnalysisResult result = (AdpSuggestionAnalysisResult)
                adp.getAnalysisResults().getAdpResults().get("MaestroAdpSuggestionResult").getAnalysisResult();
        // Keeps only the suggestion names for each column, so the map comparison also proves that
        // each column got exactly one suggestion.
        Map<String, List<String>> names = result.getField().entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey, e -> e.getValue().stream().map(AdpSuggestion::getName).collect(Collectors.toList())));
        assertEquals(Map.of("city", List.of("TrimSpacesSuggestion"), "id", List.of("UniqueColumnSuggestion"),
                "notes", List.of("NullColumnSuggestion")), names);
        // The asserted 0.25 matches the one padded row out of the city column's four rows (1 + 3).
        assertEquals(0.25, result.getField().get("city").get(0).getConfidence());
    }

    @Test
    void cancelReachesEveryTaskStillQueued() {
        List<Future<?>> queued = new ArrayList<>();
        // Wraps each task in a FutureTask and records it but never runs it, so every submitted
        // task is still queued when cancel is called.
        AsyncRunner holding = new AsyncRunner() {
            public <T> Future<T> submit(Callable<T> task) {
                FutureTask<T> future = new FutureTask<>(task);
                queued.add(future);
                return future;
            }
            public Map<String, RunnerStats> getRunnerStats() { return Map.of(); }
            public void uninitialize() {}
        };
        Schema schema = new Schema(List.of(field("city", "string", 0)));
        Map<String, BinningResult> binningResults = Map.of("city", bins(Bin.ofValue("Rome", 4, null)));

        MaestroAdp adp = new MaestroAdpImpl(true, holding);
        adp.runSuggestionAnalysisFromBinningResults(null, schema, binningResults);
        // Two runs submit two tasks, which is the size asserted below.
        adp.runSuggestionAnalysisFromBinningResults(null, schema, binningResults);

        // Cancel has to return true and also reach both futures that were never started.
        assertTrue(adp.cancel(true));
        assertEquals(2, queued.size());
        assertTrue(queued.stream().allMatch(Future::isCancelled));
    }

    /** An analyzer that keeps its result, as the Maestro one does, with one suggestion for a column. */
    private static MaestroAdpAnalyzer<MaestroAdpSuggestionResult> keeping(String column, AdpSuggestion suggestion) {
        // The maps are mutable HashMaps, so a merge that wrote into this analyzer's result would
        // be caught by the size check in the merge test.
        MaestroAdpSuggestionResult result = new MaestroAdpSuggestionResult(true, null, new AdpSuggestionAnalysisResult(
                new Suggestions(new HashMap<>(Map.of(column, List.of(suggestion))), new HashMap<>(), new HashMap<>())));
        // No work is done in run; the analyzer only hands back the fixed result and reports itself
        // as not async.
        return new MaestroAdpAnalyzer<>() {
            public void run() {}
            public MaestroAdpSuggestionResult getAnalysisResults() { return result; }
            public boolean cancel(boolean mayInterruptIfRunning) { return true; }
            public boolean isAsyncAnalyzer() { return false; }
            public void waitForComplete() {}
        };
    }

    @Test
    void mergingTheAnalyzersResultsLeavesEachAnalyzersOwnResultAsItWas() {
        MaestroAdpAnalyzer<MaestroAdpSuggestionResult> first = keeping("city", new MaestroUniqueColumnSuggestion(null));
        // Both analyzers give a suggestion for the same column, so the task has to merge two lists
        // for city.
        SuggestionAnalysisTask task = new SuggestionAnalysisTask(
                List.of(first, keeping("city", new MaestroTrimSpacesSuggestion(0.5, new Object[]{" Oslo"}))));

        // The merged result is read twice so that anything added on the first read would show up
        // as extra entries on the second. The expected order puts the trim suggestion first, even
        // though the unique-column analyzer is listed first.
        for (int read = 0; read < 2; read++) {
            List<String> names = task.getAnalysisResults().getAnalysisResult().getField().get("city").stream()
                    .map(AdpSuggestion::getName).collect(Collectors.toList());
            assertEquals(List.of("TrimSpacesSuggestion", "UniqueColumnSuggestion"), names);
        }
        // The first analyzer's own list still holds its single suggestion after the merges.
        assertEquals(1, first.getAnalysisResults().getAnalysisResult().getField().get("city").size());
    }

    @Test
    void fuzzyMatchKeepsOnlyCloseTargets() {
        // Only "Pari" and "Londn" are paired; "Lndn" is left out, and so is "Rome", even though it
        // matches a target exactly.
        assertEquals(Map.of("Pari", "Paris", "Londn", "London"),
                new FuzzyMatchImpl().match(List.of("Pari", "Londn", "Lndn", "Rome"), List.of("Paris", "London", "Rome")));
    }
}
