package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.queryBinners.QueryBinner;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Previews a calculation over several rows: it keeps the values of the columns the calculation
 * reads, row by row, and computes the calculated value of every row once all rows are in. The
 * result lists them in the order the rows came.
 */
public abstract class MultiRowCalcAnalyzer implements Analyzer {
    private final String name;
    private final List<String> columns;
    protected final List<Object[]> rows = new ArrayList<>();
    private long version = 0;

    protected MultiRowCalcAnalyzer(String name, List<String> columns) {
        this.name = name;
        this.columns = columns;
    }

    /** The calculated value of each row, in row order. */
    protected abstract List<Object> calculate();

    /** The index of a column in the kept rows. */
    protected int columnIndex(String column) {
        return columns.indexOf(column);
    }

    /** Orders row indexes by the sort columns, then by arrival. */
    protected Comparator<Integer> rowOrder(List<SortColumn> sortColumns) {
        Comparator<Integer> order = (a, b) -> 0;
        for (SortColumn sortColumn : sortColumns) {
            int index = columnIndex(sortColumn.getColumnName());
            Comparator<Integer> byColumn = (a, b) -> QueryBinner.compareValues(rows.get(a)[index], rows.get(b)[index]);
            order = order.thenComparing(sortColumn.isAscending() ? byColumn : byColumn.reversed());
        }
        return order.thenComparing(Comparator.naturalOrder());
    }

    protected List<Integer> sortedRows(List<SortColumn> sortColumns) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            indexes.add(i);
        }
        indexes.sort(rowOrder(sortColumns));
        return indexes;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        AbstractColumnProvider[] read = new AbstractColumnProvider[columns.size()];
        for (AbstractColumnProvider column : batch) {
            int index = columns.indexOf(column.getName());
            if (index >= 0) {
                read[index] = column;
            }
        }
        int size = batch.length > 0 ? batch[0].getSize() : 0;
        for (int row = 0; row < size; row++) {
            Object[] values = new Object[read.length];
            for (int c = 0; c < read.length; c++) {
                values[c] = read[c] != null ? ColumnProviderHelpers.getValueFromRowIndex(read[c], row) : null;
            }
            rows.add(values);
        }
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        return new CalcPreviewResult(version, calculate());
    }

    /** The calculated value of each row. */
    public static class CalcPreviewResult extends AnalysisResult {
        @JsonProperty("values")
        public final List<Object> values;

        public CalcPreviewResult(@JsonProperty("version") long version, @JsonProperty("values") List<Object> values) {
            super(version);
            this.values = values;
        }
    }

    static List<String> columnNames(List<SortColumn> sortColumns, String... more) {
        List<String> names = new ArrayList<>();
        sortColumns.forEach(c -> names.add(c.getColumnName()));
        for (String name : more) {
            if (name != null && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
