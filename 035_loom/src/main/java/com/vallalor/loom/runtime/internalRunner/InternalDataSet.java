/*
 * Holds extracted rows with a fixed column layout: the columns are copied into an immutable list
 * and indexed by position, so a column's index picks the matching cell in each row list.
 */
package com.vallalor.loom.runtime.internalRunner;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InternalDataSet {
    ImmutableList<InternalColumn> columns;
    private final Map<InternalColumn, Integer> columnsMap;

    private final List<List<Object>> data;
    private final int rowCount;

    public InternalDataSet(final List<List<Object>> data, final List<InternalColumn> columns) {
        this.columns = ImmutableList.copyOf(columns);
        this.columnsMap = InternalColumns.toIndexMap(this.columns);

        this.data = data;
        this.rowCount = data.size();
    }

    ImmutableList<InternalColumn> getColumns() {
        return this.columns;
    }

    public List<Object> getColumnData(final InternalColumn column) {
        final int index = getColumnIndex(column);
        // Builds the column by reading the same index from every row; an unknown column throws
        // IndexOutOfBoundsException before any row is read.
        Object [] result = new Object[this.data.size()];
        for (int i = 0 ; i < this.data.size() ; i++) {
            result[i] = this.data.get(i).get(index);
        }
        return Arrays.asList(result);
    }

    public List<Object> getRowData(final int row) {
        // Only the upper bound is checked here, against the count taken at construction.
        if (row>=rowCount) {
            throw new IndexOutOfBoundsException();
        }
        return this.data.get(row);
    }

    public int rowCount() {
        return this.rowCount;
    }

    public int getColumnIndex(final String columnName) {
        for (InternalColumn col : columns) {
            if (col.getName().equals(columnName)) {
                // Scans by name and returns the first match's position; -1 when no column has that
                // name.
                return columnsMap.get(col);
            }
        }
        return -1;
    }

    private int getColumnIndex(final InternalColumn column) {
        Integer index = columnsMap.get(column);
        if (index == null) {
            throw new IndexOutOfBoundsException();
        }
        return index;
    }

}
