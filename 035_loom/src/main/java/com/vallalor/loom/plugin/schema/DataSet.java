/*
 * Common table contract: an ordered column list, values fetched per column or per row index, and
 * the row count, implemented here by both stored tables and derived views.
 */
package com.vallalor.loom.plugin.schema;

import com.google.common.collect.ImmutableList;

import java.util.List;

public interface DataSet {
    ImmutableList<Column> getColumns();

    List<Object> getColumnData(Column column);

    List<Object> getRowData(int row);

    int rowCount();
}
