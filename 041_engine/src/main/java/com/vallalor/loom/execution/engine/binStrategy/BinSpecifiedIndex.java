package com.vallalor.loom.execution.engine.binStrategy;

import java.util.List;

/**
 * This class implies that binning should be applied to all columns whose index is specified in a list.
 *
 */
public class BinSpecifiedIndex extends BinSelector {
    /**
     * Zero-based positions in the column schema, compared with List.indexOf results.
     */
    private List<Integer> indexes;

    public List<Integer> getIndexes() {
        return indexes;
    }

    /**
     * Stores the given list as is and returns this for chaining.
     */
    public BinSpecifiedIndex setIndexes(List<Integer> indexes) {
        this.indexes = indexes;
        return this;
    }
}
