/*
 * Fills each row with the target value found offset positions away in the sorted row order,
 * writing each result at the row's arrival index so the output stays in arrival order.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gives each row the target column's value of the row {@code offset} rows away in the order (null
 * past either end).
 */
public class LookupCalcAnalyzer extends MultiRowCalcAnalyzer {
    private final List<SortColumn> orderByColumns;
    private final String targetColumn;
    private final int offset;

    public LookupCalcAnalyzer(String name, List<SortColumn> orderByColumns, String targetColumn, int offset) {
        super(name, columnNames(orderByColumns, targetColumn));
        this.orderByColumns = orderByColumns;
        this.targetColumn = targetColumn;
        this.offset = offset;
    }

    @Override
    protected List<Object> calculate() {
        List<Integer> order = sortedRows(orderByColumns);
        int target = columnIndex(targetColumn);
        Object[] values = new Object[rows.size()];
        for (int position = 0; position < order.size(); position++) {
            // Example: with offset -1 the first sorted row gets null and the third sorted row gets
            // the second's target value; offset 0 returns the row's own value.
            int other = position + offset;
            values[order.get(position)] = other >= 0 && other < order.size() ? rows.get(order.get(other))[target] : null;
        }
        return new ArrayList<>(Arrays.asList(values));
    }
}
