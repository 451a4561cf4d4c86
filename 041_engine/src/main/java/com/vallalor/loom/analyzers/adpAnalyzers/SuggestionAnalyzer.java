/*
 * The constructor makes one QueryBinner for each requested field that the schema holds and that is
 * not spatial. analyze feeds every batch to all binners. getResult gathers their binning results
 * in field order, runs the suggestion analysis on them and blocks until its tasks finish. Both
 * methods are synchronized on the analyzer, so a result is never built halfway through a batch.
 */
package com.vallalor.loom.analyzers.adpAnalyzers;

import com.vallalor.loom.adp.MaestroAdp;
import com.vallalor.loom.adp.MaestroAdpImpl;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;
import com.vallalor.loom.analyzers.queryBinners.QueryBinner;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bins the context's fields and, from their bins, asks augmented data prep for cleaning
 * suggestions. The result is the ADP results (an empty one until ADP produced any).
 */
public class SuggestionAnalyzer implements Analyzer {
    private final String name;
    private final Schema schema;
    private final AsyncRunner asyncRunner;
    /**
     * Insertion order keeps the binning results in the order the fields were requested.
     */
    private final Map<String, QueryBinner> binners = new LinkedHashMap<>();

    public SuggestionAnalyzer(Schema schema, List<String> fields, AsyncRunner asyncRunner) {
        this.name = "suggestions";
        this.schema = schema;
        this.asyncRunner = asyncRunner;
        for (String field : SuggestionAnalyzerUtils.getFieldsInSchemaWithoutSpatial(fields, schema)) {
            binners.put(field, new QueryBinner(new FieldLookup(schema, field), new UnknownDomainBinStrategy()));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) throws AnalyzerException {
        for (QueryBinner binner : binners.values()) {
            binner.analyze(batch);
        }
    }

    @Override
    public synchronized AnalysisResult getResult() {
        Map<String, BinningResult> binningResults = new LinkedHashMap<>();
        // The cast depends on a QueryBinner returning a BinningResult; if it returned another
        // result type, this would throw ClassCastException.
        binners.forEach((field, binner) -> binningResults.put(field, (BinningResult) binner.getResult()));
        // A new ADP instance on each call, so each result reruns the analysis over all the bins
        // gathered so far.
        MaestroAdp adp = new MaestroAdpImpl(true, asyncRunner);
        adp.runSuggestionAnalysisFromBinningResults(null, schema, binningResults);
        // Results are read only after every task has finished.
        adp.waitForAllTasksComplete();
        AnalysisResult results = adp.getAnalysisResults();
        // When ADP produced no results, an empty result with version 0 is returned instead of
        // null.
        return results != null ? results : new AnalysisResult(0);
    }
}
