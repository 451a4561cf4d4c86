/*
 * Joins two data sets of equal row count side by side, giving the first set's columns followed by
 * the second's. Each column records which set owns it, so getColumnData delegates to that set,
 * while getRowData pairs the two rows at the same index in a ConcatenatedList. The row count is
 * taken from the first set, relying on the equality checked once in the constructor.
 */
package com.vallalor.loom.plugin.schema;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConcatenatedDataSet implements DataSet {
    private final DataSet first;
    private final DataSet second;
    /**
     * Owner of each column, used to route getColumnData; also serves to detect duplicates while
     * building.
     */
    private final Map<Column, DataSet> columnsMapping;
    private final ImmutableList<Column> newColumns;

    public ConcatenatedDataSet(DataSet first, DataSet second) {
        // Every row index must exist in both sets for getRowData to join rows, so unequal counts
        // are rejected up front.
        if (first.rowCount() != second.rowCount()) {
            throw new IllegalArgumentException("Data sets must be of the same size");
        }

        this.first = first;
        this.second = second;

        ImmutableList.Builder<Column> newColumns = new ImmutableList.Builder<>();
        Map<Column, DataSet> columnsMapping = new HashMap<>();

        for (Column column : first.getColumns()) {
            newColumns.add(column);
            columnsMapping.put(column, first);
        }

        for (Column column : second.getColumns()) {
            // A column present in both sets would have two owners, so it is rejected rather than
            // letting the second overwrite the first.
            if (columnsMapping.containsKey(column)) {
                throw new IllegalArgumentException("Can't have duplicate columns: " + column);
            }
            newColumns.add(column);
            columnsMapping.put(column, second);
        }

        this.newColumns = newColumns.build();
        this.columnsMapping = columnsMapping;
    }

    @Override
    public ImmutableList<Column> getColumns() {
        return newColumns;
    }

    @Override
    public List<Object> getColumnData(Column column) {
        DataSet targetDataSet = columnsMapping.get(column);
        if (targetDataSet == null) {
            // Unknown columns throw IndexOutOfBoundsException, matching the other DataSet
            // implementations in this package.
            throw new IndexOutOfBoundsException();
        }
        return targetDataSet.getColumnData(column);
    }

    @Override
    public List<Object> getRowData(int row) {
        List<Object> firstRow = first.getRowData(row);
        List<Object> secondRow = second.getRowData(row);

        return new ConcatenatedList<>(firstRow, secondRow);
    }

    @Override
    public int rowCount() {
        // Equal to the second set's count by the constructor check.
        return first.rowCount();
    }
}
