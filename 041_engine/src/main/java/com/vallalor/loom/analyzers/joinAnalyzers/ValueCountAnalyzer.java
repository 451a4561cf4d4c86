/*
 * Tallies, across batches, how many rows hold each value of one field and hands out snapshot
 * results. analyze finds the field's column in each batch through the field lookup, adds to a
 * shared insertion-ordered map and bumps a version. getResult copies the map under the same lock,
 * so a result already returned does not change when a later batch arrives.
 */
package com.vallalor.loom.analyzers.joinAnalyzers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the rows of each value of one field (the join kind or condition outcome of each row);
 * the null value is counted under "null".
 */
public class ValueCountAnalyzer implements Analyzer {
    private final FieldLookup fieldLookup;
    /**
     * Keys are String.valueOf of each value, so a null value and the text null share one key, and
     * values of different types with the same text, such as 1 and "1", merge.
     */
    private final Map<String, Long> counts = new LinkedHashMap<>();
    private long version = 0;

    public ValueCountAnalyzer(FieldLookup fieldLookup) {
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
                counts.merge(String.valueOf(ColumnProviderHelpers.getValueFromRowIndex(column, row)), 1L, Long::sum);
            }
        }
        // The version rises even when the batch lacks the column, so each analyze call yields a
        // newer result.
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        return new ValueCountResult(version, new LinkedHashMap<>(counts));
    }

    /** Rows by value. */
    public static class ValueCountResult extends AnalysisResult {
        @JsonProperty("counts")
        public final Map<String, Long> counts;

        public ValueCountResult(@JsonProperty("version") long version, @JsonProperty("counts") Map<String, Long> counts) {
            super(version);
            this.counts = counts;
        }
    }
}
