/*
 * Counts rows per distinct value of one column across batches, keyed by the values themselves.
 * When a result is asked for, it sorts the values with the query binners' value comparison and
 * cuts the list to the limit. The search text is lower-cased once here and matched against each
 * value's lower-cased text in analyze. With no search text, null values are counted too. analyze
 * and getResult are synchronized, and the version counts analyze calls.
 */
package com.vallalor.loom.analyzers.distinctValueListAnalyzer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.queryBinners.QueryBinner;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the distinct values of a column in value order, each as a one-value bin with its row
 * count; at most maxValues of them (0: all), and only those containing searchText when it is set.
 */
public class DistinctValueListAnalyzer implements Analyzer {
    private final FieldLookup fieldLookup;
    private final int maxValues;
    private final String searchText;
    private final Map<Object, Long> counts = new HashMap<>();
    private long version = 0;

    public DistinctValueListAnalyzer(FieldLookup fieldLookup, int maxValues, String searchText) {
        this.fieldLookup = fieldLookup;
        this.maxValues = maxValues;
        // An empty search text is treated as no search, so every row is counted.
        this.searchText = searchText == null || searchText.isEmpty() ? null : searchText.toLowerCase(Locale.ROOT);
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
                // With a search text, a null value never matches, since it has no text to search.
                if (searchText == null || (value != null && value.toString().toLowerCase(Locale.ROOT).contains(searchText))) {
                    counts.merge(value, 1L, Long::sum);
                }
            }
        }
        // Incremented whether or not the column was found in the batch.
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        List<Object> values = new ArrayList<>(counts.keySet());
        values.sort(QueryBinner::compareValues);
        // For example, 5 distinct values with maxValues 3 give the first 3 in value order and
        // complete false. maxValues 0 or 5 give all 5 and complete true.
        boolean complete = maxValues <= 0 || values.size() <= maxValues;
        List<Bin> bins = new ArrayList<>();
        // The subList is a view and is only read while the bins are built under this instance's
        // lock.
        for (Object value : complete ? values : values.subList(0, maxValues)) {
            bins.add(Bin.ofValue(value, counts.get(value), null));
        }
        return new DistinctValueListResult(version, bins, complete);
    }

    /** The listed values and whether they are all the values there are. */
    public static class DistinctValueListResult extends AnalysisResult {
        @JsonProperty("values")
        public final List<Bin> values;
        @JsonProperty("complete")
        public final boolean complete;

        public DistinctValueListResult(@JsonProperty("version") long version, @JsonProperty("values") List<Bin> values,
                                       @JsonProperty("complete") boolean complete) {
            super(version);
            this.values = values;
            this.complete = complete;
        }
    }
}
