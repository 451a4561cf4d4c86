/*
 * For each delimiter under test, analyze counts how many non-null values contain it and records
 * the largest part count seen. getResult locks the same object, reads those tallies, picks the
 * delimiter and builds a SplitResult. The set of delimiters is fixed in the constructor and does
 * not change afterwards.
 */
package com.vallalor.loom.analyzers.patternAnalyzers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Finds how a string field splits into parts. With a chosen delimiter it reports the most parts a
 * value splits into; without one it first picks, among common delimiters, the one most values
 * hold (ties go to the earlier candidate).
 */
public class SplitAnalyzer implements Analyzer {
    /**
     * Tried in this order, which settles ties in getResult.
     */
    static final List<String> CANDIDATES = List.of(",", ";", "|", "\t", "/", "-", "_", ":", " ");

    private final FieldLookup fieldLookup;
    private final String chosenDelimiter;
    private final Map<String, Long> rowsWithDelimiter = new LinkedHashMap<>();
    /**
     * Holds the largest number of parts any value gave for each delimiter. A value without the
     * delimiter counts as 1 part, so the entry is at least 1 once any non-null value has been
     * seen, and 0 before that.
     */
    private final Map<String, Integer> maxParts = new LinkedHashMap<>();
    private long version = 0;

    public SplitAnalyzer(FieldLookup fieldLookup, String chosenDelimiter) {
        this.fieldLookup = fieldLookup;
        this.chosenDelimiter = chosenDelimiter;
        // A null delimiter means every candidate is tested; seeding both maps here fixes the key
        // set that analyze iterates.
        for (String delimiter : chosenDelimiter != null ? List.of(chosenDelimiter) : CANDIDATES) {
            rowsWithDelimiter.put(delimiter, 0L);
            maxParts.put(delimiter, 0);
        }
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
                // Null values are skipped entirely, so they count toward neither rows nor parts.
                if (value == null) {
                    continue;
                }
                String text = value.toString();
                for (String delimiter : rowsWithDelimiter.keySet()) {
                    // Pattern.quote is needed because | is a regex metacharacter. The -1 limit
                    // keeps trailing empty parts, so "a,b," gives 3 parts, not 2.
                    int parts = text.split(Pattern.quote(delimiter), -1).length;
                    if (parts > 1) {
                        rowsWithDelimiter.merge(delimiter, 1L, Long::sum);
                    }
                    maxParts.merge(delimiter, parts, Math::max);
                }
            }
        }
        // The version rises on each call, even when the field is missing from the batch.
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        String best = null;
        for (Map.Entry<String, Long> entry : rowsWithDelimiter.entrySet()) {
            // Strict > keeps the earlier candidate on ties. Example: values "a,b", "c;d" and
            // "e,f,g" put , in 2 rows and ; in 1, so , wins with maxParts 3.
            if (entry.getValue() > 0 && (best == null || entry.getValue() > rowsWithDelimiter.get(best))) {
                best = entry.getKey();
            }
        }
        // With a chosen delimiter that no value held, the result still names it, with 0 rows.
        if (best == null && chosenDelimiter != null) {
            best = chosenDelimiter;
        }
        // When no delimiter is found, the result carries a null delimiter, 0 rows and 1 part.
        return new SplitResult(version, best, best != null ? rowsWithDelimiter.get(best) : 0, best != null ? maxParts.get(best) : 1);
    }

    /** The delimiter, how many values hold it, and the most parts a value splits into. */
    public static class SplitResult extends AnalysisResult {
        @JsonProperty("delimiter")
        public final String delimiter;
        @JsonProperty("rowsWithDelimiter")
        public final long rowsWithDelimiter;
        @JsonProperty("maxParts")
        public final int maxParts;

        public SplitResult(@JsonProperty("version") long version, @JsonProperty("delimiter") String delimiter,
                           @JsonProperty("rowsWithDelimiter") long rowsWithDelimiter, @JsonProperty("maxParts") int maxParts) {
            super(version);
            this.delimiter = delimiter;
            this.rowsWithDelimiter = rowsWithDelimiter;
            this.maxParts = maxParts;
        }
    }
}
