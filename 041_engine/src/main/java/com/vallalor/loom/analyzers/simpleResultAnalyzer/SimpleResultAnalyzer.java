/*
 * analyze appends each batch's rows as value lists in column order. getResult hands out new outer
 * lists of names and rows, so later appends do not show up in an earlier result.
 */
package com.vallalor.loom.analyzers.simpleResultAnalyzer;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.analyzers.queryBinners.QueryBinner;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Keeps the first rowLimit rows of a result, all columns: those with the lowest values of the
 * high-water-mark column, in its order, when the batches carry that column; else the first rows
 * that arrive.
 */
public class SimpleResultAnalyzer implements Analyzer {
    public static final String NAME = "simpleResult";
    private final int rowLimit;
    @Nullable private final FieldLookup hwmLookup;
    /**
     * Filled once, from the first batch that has at least one column; later batches do not re-read
     * the names.
     */
    private List<String> columns = new ArrayList<>();
    private final List<List<Object>> rows = new ArrayList<>();
    private long version = 0;

    public SimpleResultAnalyzer(int rowLimit) {
        this(rowLimit, null);
    }

    public SimpleResultAnalyzer(int rowLimit, @Nullable FieldLookup hwmLookup) {
        this.rowLimit = rowLimit;
        this.hwmLookup = hwmLookup;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        if (columns.isEmpty()) {
            for (AbstractColumnProvider column : batch) {
                columns.add(column.getName());
            }
        }
        AbstractColumnProvider hwm = hwmLookup != null ? hwmLookup.findColumn(batch) : null;
        // The row count is taken from the first column, and an empty batch adds no rows.
        int size = batch.length > 0 ? batch[0].getSize() : 0;
        // With a high-water-mark column, every row is kept for now and sorted and trimmed below.
        // Without one, rows stop once rowLimit is reached, so later batches add nothing.
        for (int row = 0; row < size && (hwm != null || rows.size() < rowLimit); row++) {
            List<Object> values = new ArrayList<>(batch.length);
            for (AbstractColumnProvider column : batch) {
                values.add(ColumnProviderHelpers.getValueFromRowIndex(column, row));
            }
            rows.add(values);
        }
        if (hwm != null) {
            // The column's position in this batch decides which value each row is sorted by.
            int index = Arrays.asList(batch).indexOf(hwm);
            rows.sort((a, b) -> QueryBinner.compareValues(a.get(index), b.get(index)));
            if (rows.size() > rowLimit) {
                // Example: with rowLimit 2, marks 5, 1 and 3 keep rows 1 and 3; a next batch with
                // mark 2 leaves 1 and 2.
                rows.subList(rowLimit, rows.size()).clear();
            }
        }
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        return new RowResult(version, new ArrayList<>(columns), new ArrayList<>(rows), 0);
    }
}
