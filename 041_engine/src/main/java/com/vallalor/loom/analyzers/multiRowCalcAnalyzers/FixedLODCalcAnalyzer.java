/*
 * Computes, once all rows are in, a fixed level-of-detail value for every row. Rows are grouped by
 * the values of their group-by columns, each group's non-null aggregation-column values are
 * reduced by one aggregation, and each row receives its group's result. The superclass keeps only
 * the columns listed by names, so the aggregation column must be among them for columnIndex to
 * find it.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gives each row the aggregation (SUM, MIN, MAX, AVG or COUNT) of the aggregation column over all
 * rows with the same group-by values. Nulls are left out of the aggregation.
 */
public class FixedLODCalcAnalyzer extends MultiRowCalcAnalyzer {
    private final List<String> groupByColumns;
    private final String aggregationColumn;
    private final String aggregation;

    public FixedLODCalcAnalyzer(String name, List<String> groupByColumns, String aggregationColumn, String aggregation) {
        super(name, names(groupByColumns, aggregationColumn));
        this.groupByColumns = groupByColumns != null ? groupByColumns : List.of();
        this.aggregationColumn = aggregationColumn;
        // Aggregation names are upper-cased, so sum and Sum both reach the SUM case; null defaults
        // to SUM, and an unknown name fails only when a group is aggregated.
        this.aggregation = aggregation != null ? aggregation.toUpperCase(Locale.ROOT) : "SUM";
    }

    private static List<String> names(List<String> groupBy, String aggregated) {
        List<String> names = new ArrayList<>(groupBy != null ? groupBy : List.of());
        if (!names.contains(aggregated)) {
            names.add(aggregated);
        }
        return names;
    }

    @Override
    protected List<Object> calculate() {
        int aggregated = columnIndex(aggregationColumn);
        Map<List<Object>, List<Object>> groups = new HashMap<>();
        List<List<Object>> keys = new ArrayList<>();
        for (Object[] row : rows) {
            List<Object> key = new ArrayList<>();
            // List keys compare element by element with equals, so rows with equal group values
            // share a group; with no group-by columns every row gets the empty key and the whole
            // table is one group.
            groupByColumns.forEach(c -> key.add(row[columnIndex(c)]));
            keys.add(key);
            List<Object> values = groups.computeIfAbsent(key, k -> new ArrayList<>());
            // Null values are dropped but the group is still created, so an all-null group yields
            // null, or 0 for COUNT.
            if (row[aggregated] != null) {
                values.add(row[aggregated]);
            }
        }
        Map<List<Object>, Object> results = new HashMap<>();
        groups.forEach((key, values) -> results.put(key, aggregate(values)));
        Object[] out = new Object[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = results.get(keys.get(i));
        }
        return new ArrayList<>(Arrays.asList(out));
    }

    private Object aggregate(List<Object> values) {
        if (aggregation.equals("COUNT")) {
            return (long) values.size();
        }
        if (values.isEmpty()) {
            return null;
        }
        switch (aggregation) {
            case "MIN":
                return values.stream().min(com.vallalor.loom.analyzers.queryBinners.QueryBinner::compareValues).get();
            case "MAX":
                return values.stream().max(com.vallalor.loom.analyzers.queryBinners.QueryBinner::compareValues).get();
            case "AVG":
                return values.stream().mapToDouble(v -> ((Number) v).doubleValue()).average().getAsDouble();
            case "SUM":
                // Example: values 2L and 3L sum to the long 5, while 2L and 1.5 sum to the double
                // 3.5.
                if (values.stream().allMatch(v -> v instanceof Long)) {
                    return values.stream().mapToLong(v -> (Long) v).sum();
                }
                return values.stream().mapToDouble(v -> ((Number) v).doubleValue()).sum();
            default:
                throw new IllegalArgumentException("Unknown aggregation " + aggregation);
        }
    }
}
