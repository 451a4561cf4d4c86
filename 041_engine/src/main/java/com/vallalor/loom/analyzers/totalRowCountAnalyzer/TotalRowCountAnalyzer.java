/*
 * Sums batch sizes under a lock, taking each batch's size from its first column. It reports the
 * running total, with the number of batches seen as the version.
 */
package com.vallalor.loom.analyzers.totalRowCountAnalyzer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

/**
 * Counts the rows of a result.
 */
public class TotalRowCountAnalyzer implements Analyzer {
    public static final String NAME = "totalRowCount";
    private long rowCount = 0;
    private long version = 0;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        if (batch.length > 0) {
            // An empty batch array adds nothing but still counts toward the version, so the
            // version can grow while rowCount stays the same.
            rowCount += batch[0].getSize();
        }
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        return new TotalRowCountResult(version, rowCount);
    }

    /** The number of rows. */
    public static class TotalRowCountResult extends AnalysisResult {
        @JsonProperty("rowCount")
        public final long rowCount;

        public TotalRowCountResult(@JsonProperty("version") long version, @JsonProperty("rowCount") long rowCount) {
            super(version);
            this.rowCount = rowCount;
        }
    }
}
