/*
 * Counts, across batches, rows whose marker column holds Boolean true as generated and every other
 * row as original. analyze finds the column in each batch through the field lookup and adds to two
 * counters under a lock; getResult reads both counters and the version under the same lock.
 */
package com.vallalor.loom.analyzers.newRowsAnalyzer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

/**
 * Counts the rows a new-rows step generated (its marker column is true) and the original rows.
 */
public class NewRowsAnalyzer implements Analyzer {
    private final FieldLookup fieldLookup;
    private long newRows = 0;
    private long originalRows = 0;
    private long version = 0;

    public NewRowsAnalyzer(FieldLookup fieldLookup) {
        this.fieldLookup = fieldLookup;
    }

    @Override
    public String getName() {
        return fieldLookup.getFieldName();
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        AbstractColumnProvider column = fieldLookup.findColumn(batch);
        if (column != null) {
            for (int row = 0; row < column.getSize(); row++) {
                // Only Boolean.TRUE counts as new; false, null and any non-Boolean value, such as
                // the string true, count as original.
                if (Boolean.TRUE.equals(ColumnProviderHelpers.getValueFromRowIndex(column, row))) {
                    newRows++;
                } else {
                    originalRows++;
                }
            }
        }
        // The version rises for each batch even when the column is absent and nothing is counted.
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        return new NewRowsResult(version, newRows, originalRows);
    }

    public static class NewRowsResult extends AnalysisResult {
        @JsonProperty("newRows")
        public final long newRows;
        @JsonProperty("originalRows")
        public final long originalRows;

        public NewRowsResult(@JsonProperty("version") long version, @JsonProperty("newRows") long newRows,
                             @JsonProperty("originalRows") long originalRows) {
            super(version);
            this.newRows = newRows;
            this.originalRows = originalRows;
        }
    }
}
