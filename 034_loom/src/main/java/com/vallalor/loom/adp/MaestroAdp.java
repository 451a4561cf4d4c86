package com.vallalor.loom.adp;

import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.adp.suggestions.datastructures.SuggestionFilter;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPAnalysisData;
import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.Map;

/**
 * Starts ADP analysis tasks, waits for them, cancels them and reports their results as one
 * AdpResults container.
 */
public interface MaestroAdp {
    /**
     * This schema is the fallback used by runSuggestionAnalysisFromBinningResults when its schema
     * argument is null.
     */
    void setSchema(Schema schema);
    /**
     * This method is used to perform suggestion analysis on binning results.
     *
     * @param schema Specifies the schema (output columns) the suggestion analysis is based on; if null, the schema
     *               set through setSchema is used
     */
    void runSuggestionAnalysisFromBinningResults(SuggestionFilter suggestionFilter, Schema schema, Map<String, BinningResult> binningResults);

    /**
     * This method is used to perform suggestion analysis on a node signature.
     */
    void runSuggestionAnalysis(SuggestionFilter filter, NodeSignature nodeSignature, VizportalAdaptor vizportalAdaptor);

    /**
     * performs the ADP semantic property value labelling.
     */
    void runAdpSemanticValueLabelling(SemanticRole semanticRole,
                                      ADPAnalysisData adpAnalysisData);

    /**
     * Function will wait for all ADP Tasks to complete.
     */
    void waitForAllTasksComplete();

    /**
     * Function returns the current AdpResults object with information
     * about the current state of the analysis tasks.
     */
    AdpResults getAnalysisResults();

    /**
     * Cancels any previously-submitted tasks that have not yet completed.
     * @return whether the cancellation succeeded
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
