/*
 * Describes one sort key, a column name and a direction, read from JSON and compared by value, so
 * contexts holding lists of these compare equal when their keys match.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A column rows are ordered by, ascending or descending.
 */
public class SortColumn {
    @JsonProperty("columnName")
    private final String columnName;
    @JsonProperty("ascending")
    private final boolean ascending;

    @JsonCreator
    public SortColumn(@JsonProperty("columnName") String columnName, @JsonProperty("ascending") Boolean ascending) {
        this.columnName = columnName;
        // A missing or null ascending flag means ascending; only an explicit false sorts
        // descending.
        this.ascending = ascending == null || ascending;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isAscending() {
        return ascending;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SortColumn && ((SortColumn) o).columnName.equals(columnName) && ((SortColumn) o).ascending == ascending;
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, ascending);
    }
}
