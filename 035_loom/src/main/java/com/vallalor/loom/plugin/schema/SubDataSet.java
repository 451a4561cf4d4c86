/*
 * View of the rows [fromIndex, toIndex) of another data set, sharing its columns and shifting each
 * row index by fromIndex. Column data is fetched in full from the wrapped set and then cut to the
 * range.
 */
package com.vallalor.loom.plugin.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

class SubDataSet implements DataSet {
    private final DataSet dataSet;
    private final int fromIndex;
    private final int toIndex;
    private final int size;


    public SubDataSet(DataSet dataSet, int fromIndex, int toIndex) {
        // Empty ranges are rejected, so every SubDataSet has at least one row.
        if (toIndex <= fromIndex) {
            throw new IndexOutOfBoundsException("To index must be greater than from index");
        }

        Preconditions.checkElementIndex(fromIndex, dataSet.rowCount());
        // toIndex is exclusive and may equal the row count, hence the bound of rowCount + 1; with
        // 10 rows, the range from 8 to 10 passes.
        Preconditions.checkElementIndex(toIndex, dataSet.rowCount() + 1);

        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.size = toIndex - fromIndex;
        this.dataSet = dataSet;
    }


    @Override
    public ImmutableList<Column> getColumns() {
        return dataSet.getColumns();
    }

    @Override
    public List<Object> getColumnData(Column column) {
        // Fetches the whole column from the wrapped set, then returns a sublist view of the range.
        return dataSet.getColumnData(column).subList(fromIndex, toIndex);
    }

    @Override
    public List<Object> getRowData(int row) {
        Preconditions.checkElementIndex(row, size);
        // Row 0 here is row fromIndex of the wrapped set.
        return dataSet.getRowData(fromIndex + row);
    }

    @Override
    public int rowCount() {
        return size;
    }
}
