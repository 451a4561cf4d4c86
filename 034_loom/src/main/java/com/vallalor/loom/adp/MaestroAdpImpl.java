/*
 * Starts ADP suggestion and semantic-labelling tasks on the supplied AsyncRunner and keeps each
 * started task, so callers can block on, cancel or collect the results of all of them together.
 * Suggestion tasks start only when the flag given to the constructor is true, while labelling
 * tasks always start. Results are gathered on demand into a map keyed by result class name that
 * lives across calls, and are returned wrapped in AdpResults.
 */
package com.vallalor.loom.adp;

import com.google.common.base.Preconditions;
import com.vallalor.loom.adp.analysisTasks.MaestroAdpAnalysisTask;
import com.vallalor.loom.adp.analysisTasks.SemanticValueLabelerAnalysisTask;
import com.vallalor.loom.adp.analysisTasks.SuggestionAnalysisTask;
import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.adp.suggestions.datastructures.SuggestionFilter;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPAnalysisData;
import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every started task is held in start order, so waiting, cancelling and result collection apply to
 * all of them; a later task's result replaces an earlier one of the same kind.
 */
public class MaestroAdpImpl implements MaestroAdp {
    /**
     * Tasks are never removed, so later waits, cancels and result collections still cover tasks
     * that finished long ago.
     */
    private final List<MaestroAdpAnalysisTask> runningTasks = new ArrayList<>();
    private static final long STATIC_VERSION_NUMBER = 1L;
    private boolean adpSuggestionsEnabled = false;
    private final Set<String> adpFlags = new HashSet<>();
    private final Set<String> maestroFlags = new HashSet<>();
    private Schema schema;
    /**
     * Stays null until some task reports a result. Once created it is reused, so an entry survives
     * later calls even if its task then reports nothing.
     */
    private Map<String, MaestroAdpResult> latestResults = null;
    private AsyncRunner asyncRunner;

    public MaestroAdpImpl(Boolean adpSuggestionsEnabled, AsyncRunner asyncRunner) {
        // A null Boolean counts as disabled.
        this.adpSuggestionsEnabled = adpSuggestionsEnabled != null && adpSuggestionsEnabled;
        this.asyncRunner = asyncRunner;
    }

    @Override
    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    @Override
    public void runSuggestionAnalysisFromBinningResults(SuggestionFilter filter,
                                                        Schema schema,
                                                        Map<String, BinningResult> binningResults) {
        // If suggestions are disabled or binningResults is null, nothing starts.
        if (adpSuggestionsEnabled) {
            if (binningResults == null) {
                return; // return if there are no BinningResults for this execution
            }
            // A schema passed here takes precedence; otherwise the one from setSchema is used,
            // which may itself be null if setSchema was never called.
            MaestroAdpAnalysisTask runningTask = new SuggestionAnalysisTask(filter, schema != null ? schema : this.schema, binningResults, asyncRunner);
            runningTasks.add(runningTask);
            runningTask.run();
        }
    }

    @Override
    public void runSuggestionAnalysis(SuggestionFilter filter, NodeSignature nodeSignature, VizportalAdaptor vizportalAdaptor) {
        if (adpSuggestionsEnabled) {
            // Fails with IllegalArgumentException before any task is created or tracked when the
            // signature has no columns.
            Preconditions.checkArgument(nodeSignature.getColumns() != null);
            MaestroAdpAnalysisTask runningTask = new SuggestionAnalysisTask(filter, nodeSignature, vizportalAdaptor, asyncRunner);
            runningTasks.add(runningTask);
            runningTask.run();
        }
    }

    @Override
    public void runAdpSemanticValueLabelling(SemanticRole semanticRole,
                                             ADPAnalysisData adpAnalysisData) {
        MaestroAdpAnalysisTask runningTask = new SemanticValueLabelerAnalysisTask(semanticRole, adpAnalysisData, asyncRunner);
        runningTasks.add(runningTask);
        runningTask.run();
    }

    @Override
    public void waitForAllTasksComplete() {
        for (MaestroAdpAnalysisTask runningTask : runningTasks) {
            // Waits on tasks one by one in start order, so this returns only after the slowest has
            // finished.
            runningTask.waitForComplete();
        }
    }

    @Override
    public AdpResults getAnalysisResults() {
        for (MaestroAdpAnalysisTask runningTask : runningTasks) {
            MaestroAdpResult maestroAdpResult = runningTask.getAnalysisResults();
            if (maestroAdpResult != null) {
                if (latestResults == null) {
                    latestResults = new HashMap<>();
                }

                // The key is the result's simple class name, e.g. MaestroAdpSuggestionResult for
                // every suggestion task, so two suggestion tasks share one entry and the later one
                // in the list wins.
                latestResults.put(maestroAdpResult.getClass().getSimpleName(), maestroAdpResult);
            }
        }
        // The AdpResults holds this same map rather than a snapshot, so results handed out earlier
        // change when this method runs again.
        return latestResults == null ? null : new AdpResults(STATIC_VERSION_NUMBER, latestResults);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Every task is asked to cancel, even after one refuses; with no task started this is true.
        boolean ret = true;
        for (MaestroAdpAnalysisTask runningTask : runningTasks) {
            if (!runningTask.cancel(mayInterruptIfRunning)) {
                ret = false;
            }
        }
        return ret;
    }
}
