/*
 * Keeps a running minimum and maximum of one column's non-null values across batches, ordered by
 * the query binners' value comparison. It reports them with the count of analyze calls as the
 * version. analyze and getResult are synchronized, so a result never pairs a minimum and maximum
 * taken at different points within a batch.
 */
package com.vallalor.loom.analyzers.execution;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.queryBinners.QueryBinner;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

/**
 * Finds the smallest and largest non-null value of a column.
 */
public class MinMaxColumnAnalyzer implements Analyzer {
    private final FieldLookup fieldLookup;
    private Object min;
    private Object max;
    private long version = 0;

    public MinMaxColumnAnalyzer(FieldLookup fieldLookup) {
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
                Object value = ColumnProviderHelpers.getValueFromRowIndex(column, row);
                if (value != null) {
                    // The first non-null value sets both ends, since min and max start null. For
                    // example, values 3, null, 1, 7 leave min 1 and max 7.
                    if (min == null || QueryBinner.compareValues(value, min) < 0) {
                        min = value;
                    }
                    if (max == null || QueryBinner.compareValues(value, max) > 0) {
                        max = value;
                    }
                }
            }
        }
        // Incremented even when the batch lacks the column.
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        // Both stay null until some non-null value has been seen.
        return new MinMaxResult(version, min, max);
    }

    /** The smallest and largest value (both null when the column holds none). */
    public static class MinMaxResult extends AnalysisResult {
        @JsonProperty("min")
        public final Object min;
        @JsonProperty("max")
        public final Object max;

        public MinMaxResult(@JsonProperty("version") long version, @JsonProperty("min") Object min, @JsonProperty("max") Object max) {
            super(version);
            this.min = min;
            this.max = max;
        }
    }
}
