/*
 * Public entry points that wrap a data set in the package's derived views for partitioning by
 * rows, selecting and renaming columns, or joining columns of two sets.
 */
package com.vallalor.loom.plugin.schema;

import java.util.List;
import java.util.Map;

public final class DataSets {
    private DataSets() {
    }

    public static List<DataSet> partition(DataSet dataSet, int size) {
        return new DataSetPartitionList(dataSet, size);
    }

    /**
     * Only the columns that are keys of aliasedColumns are kept, each renamed to its mapped name.
     */
    public static DataSet select(DataSet dataSet, Map<Column, String> aliasedColumns) {
        return new AliasedDataSet(dataSet, aliasedColumns);
    }

    public static DataSet concatenateColumns(DataSet first, DataSet second) {
        return new ConcatenatedDataSet(first, second);
    }
}
