/*
 * Holds a table as a list of rows, each row listing values in the order of the column list. Column
 * positions are resolved through an index map built once from a copy of the columns, while the
 * rows list is kept as passed in and its size is recorded at construction.
 */
package com.vallalor.loom.plugin.schema;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LoomDataSet implements DataSet {
    private final ImmutableList<Column> columns;
    private final Map<Column, Integer> columnsMap;
    private final List<List<Object>> data;
    private final int rowCount;

    public LoomDataSet(List<List<Object>> data, List<Column> columns) {
        this.columns = ImmutableList.copyOf(columns);

        // Built from the copied list, so later changes to the caller's column list do not shift
        // indexes.
        columnsMap = Columns.toIndexMap(this.columns);
        this.data = data;
        this.rowCount = data.size();
    }

    @Override
    public ImmutableList<Column> getColumns() {
        return columns;
    }

    @Override
    public List<Object> getColumnData(Column column) {
        int index = getColumnIndex(column);

        // Copies one value per row into a new array; with column index 1 and rows [[1, "a"], [2,
        // "b"]] the result is ["a", "b"].
        Object[] result = new Object[data.size()];

        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i).get(index);
        }

        return Arrays.asList(result);
    }

    @Override
    public List<Object> getRowData(int row) {
        // Only the upper bound is checked here; a negative row is left to data.get, which throws
        // IndexOutOfBoundsException under the List contract.
        if (row >= rowCount) {
            throw new IndexOutOfBoundsException();
        }

        return data.get(row);
    }

    @Override
    public int rowCount() {
        return rowCount;
    }

    private int getColumnIndex(Column column) {
        Integer index = columnsMap.get(column);
        //index starts with 0, so can't check for >0
        if (index == null) {
            throw new IndexOutOfBoundsException();
        }

        return index;
    }
}
