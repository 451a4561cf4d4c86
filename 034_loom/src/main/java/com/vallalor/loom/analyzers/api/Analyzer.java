package com.vallalor.loom.analyzers.api;

import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

/**
 * Works over the rows of a result, a batch at a time, and reports what it found. Batches may come
 * from several threads; the runtime hands one analyzer one batch at a time.
 */
public interface Analyzer {
    /** The name the result is reported under. */
    String getName();

    /** True for the analyzers that bin one column (their result is a {@link BinningResult}). */
    default boolean isBinningAnalyzer() {
        return false;
    }

    /** Analyzes one batch of rows: the columns of the batch, all of the same size. */
    void analyze(AbstractColumnProvider[] batch) throws AnalyzerException;

    /** The result over all rows analyzed so far. */
    AnalysisResult getResult();
}
