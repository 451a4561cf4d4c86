/*
 * Exposes a data set as a lazy list of consecutive row ranges of partitionSize rows each, the last
 * one possibly shorter. Each get builds a fresh SubDataSet view over the same underlying set.
 */
package com.vallalor.loom.plugin.schema;

import com.google.common.base.Preconditions;
import com.google.common.math.IntMath;

import java.math.RoundingMode;
import java.util.AbstractList;

class DataSetPartitionList extends AbstractList<DataSet> {
    private final DataSet dataSet;
    private final int partitionSize;
    private final int totalCount;

    public DataSetPartitionList(DataSet dataSet, int partitionSize) {
        if (partitionSize <= 0) {
            throw new IndexOutOfBoundsException("Size must be positive");
        }

        this.dataSet = dataSet;
        this.partitionSize = partitionSize;
        // Ceiling division so a partial final range still counts; 10 rows with size 4 give 3
        // partitions: [0,4), [4,8), [8,10). An empty data set gives 0 partitions.
        totalCount = IntMath.divide(dataSet.rowCount(), partitionSize, RoundingMode.CEILING);
    }

    @Override
    public DataSet get(int index) {
        Preconditions.checkElementIndex(index, size());

        int fromIndex = index * partitionSize;
        // Clamped so the last partition stops at the final row instead of running past it.
        int toIndex = Math.min(fromIndex + partitionSize, dataSet.rowCount());
        return new SubDataSet(dataSet, fromIndex, toIndex);
    }

    @Override
    public int size() {
        return totalCount;
    }
}
