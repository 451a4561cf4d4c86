/*
 * Immutable request, read from JSON, that names a column and a limit on how many distinct values
 * to list. Equality and hash cover both members.
 */
package com.vallalor.loom.analyzers.distinctValueListAnalyzer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the distinct values of a column with their row counts.
 */
public class DistinctValueListContext {
    /** The column listed */
    @JsonProperty("columnName")
    private final String columnName;
    /** The most values listed (0: no limit) */
    @JsonProperty("maxValues")
    private final int maxValues;

    @JsonCreator
    public DistinctValueListContext(@JsonProperty("columnName") String columnName,
            @JsonProperty("maxValues") int maxValues) {
        this.columnName = columnName;
        // The analyzer built from this request lifts the limit for any value at or below zero, not
        // only for zero.
        this.maxValues = maxValues;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getMaxValues() {
        return maxValues;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        DistinctValueListContext other = (DistinctValueListContext) o;
        // Objects.equals on the int limit boxes both sides, so it compares the numbers. Because of
        // the exact-class check, a subclass instance never equals this class.
        return Objects.equals(columnName, other.columnName) && Objects.equals(maxValues, other.maxValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, maxValues);
    }
}
