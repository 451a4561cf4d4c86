package com.vallalor.loom.execution.engine.binStrategy;

import java.util.List;

/**
 * This class implies that binning should be applied to all columns whose name is specified in a list.
 *
 */
public class BinSpecifiedColumnNames extends BinSelector {
    /**
     * Matched exactly against OutputField.name with List.contains.
     */
    private List<String> columnNames;

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Stores the given list as is and returns this so calls can be chained.
     */
    public BinSpecifiedColumnNames setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
        return this;
    }
}
