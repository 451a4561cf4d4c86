/*
 * Presents a projection of another DataSet that keeps only the columns named in an alias map, each
 * renamed to its alias but keeping its original type. The constructor builds everything once: the
 * alias-to-original column map used by getColumnData, the new column list, and the array of
 * original positions that getRowData hands to MaskedList so each row is read through by index. Row
 * count and all values still come from the wrapped set on every call.
 */
package com.vallalor.loom.plugin.schema;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AliasedDataSet implements DataSet {
    private final DataSet dataSet;
    private final Map<Column, Column> columnsMapping;
    private final ImmutableList<Column> newColumns;
    /**
     * Position in the wrapped set's column list for each new column, in the same order as
     * newColumns; aliasing only original columns 0 and 2 gives {0, 2}.
     */
    private final int[] pointers;

    public AliasedDataSet(DataSet dataSet, Map<Column, String> aliasedColumns) {
        this.dataSet = dataSet;

        Map<Column, Column> columnsMapping = new HashMap<>();
        ImmutableList.Builder<Column> newColumns = ImmutableList.builder();
        ArrayList<Integer> pointers = new ArrayList<>();

        ImmutableList<Column> originalColumns = dataSet.getColumns();
        // Walking the original columns rather than the alias map fixes the output order to the
        // wrapped set's column order, whatever order the map iterates in.
        for (int i = 0; i < originalColumns.size(); i++) {
            Column originalColumn = originalColumns.get(i);
            if (aliasedColumns.containsKey(originalColumn)) {
                String newColumnName = aliasedColumns.get(originalColumn);
                Column newColumn = new Column(newColumnName, originalColumn.getType());
                // If two originals produced an equal new Column, the second would overwrite the
                // first in columnsMapping and one column would become unreachable, so this is
                // rejected.
                if (columnsMapping.containsKey(newColumn)) {
                    throw new IllegalArgumentException("There are multiple aliases with the same name: " + newColumnName);
                }

                columnsMapping.put(newColumn, originalColumn);
                newColumns.add(newColumn);
                pointers.add(i);
            }
        }

        this.columnsMapping = columnsMapping;
        this.newColumns = newColumns.build();
        // Each matched alias adds exactly one new column, so a shortfall means some alias key is
        // not a column of the wrapped set; three aliases with one unknown key give two columns and
        // this throws.
        if (aliasedColumns.size() != this.newColumns.size()) {
            throw new IllegalArgumentException("Some aliased columns don't point to data set columns");
        }

        this.pointers = pointers.stream().mapToInt(v -> v).toArray();
    }

    @Override
    public ImmutableList<Column> getColumns() {
        return newColumns;
    }

    @Override
    public List<Object> getColumnData(Column column) {
        // Only the aliased Column is accepted here; asking with the original column throws.
        if (!columnsMapping.containsKey(column)) {
            throw new IndexOutOfBoundsException();
        }
        return dataSet.getColumnData(columnsMapping.get(column));
    }

    @Override
    public List<Object> getRowData(int row) {
        List<Object> originalData = dataSet.getRowData(row);
        return new MaskedList<>(originalData, pointers);
    }

    @Override
    public int rowCount() {
        return dataSet.rowCount();
    }
}
