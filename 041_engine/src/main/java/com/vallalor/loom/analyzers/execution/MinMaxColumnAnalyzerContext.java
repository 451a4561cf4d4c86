/*
 * Immutable request, read from JSON, that names the column whose smallest and largest values are
 * wanted. Equality and hash use only that name, and the exact-class check keeps subclass instances
 * from ever equalling it.
 */
package com.vallalor.loom.analyzers.execution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the smallest and largest value of a column.
 */
public class MinMaxColumnAnalyzerContext {
    /** The column */
    @JsonProperty("columnName")
    private final String columnName;

    @JsonCreator
    public MinMaxColumnAnalyzerContext(@JsonProperty("columnName") String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        MinMaxColumnAnalyzerContext other = (MinMaxColumnAnalyzerContext) o;
        // Two requests whose names are both null are equal.
        return Objects.equals(columnName, other.columnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName);
    }
}
