/*
 * Carries the row limit and the name of the high-water-mark column for a first-rows request; two
 * requests are equal only when both match.
 */
package com.vallalor.loom.analyzers.simpleResultAnalyzer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the first rows of a result.
 */
public class SimpleResultAnalyzerContext {
    /** The high-water-mark column the rows are ordered by */
    @JsonProperty("hwmColumn")
    private final String hwmColumn;
    /** The most rows returned */
    @JsonProperty("rowLimit")
    private final int rowLimit;

    @JsonCreator
    public SimpleResultAnalyzerContext(@JsonProperty("hwmColumn") String hwmColumn,
            @JsonProperty("rowLimit") int rowLimit) {
        this.hwmColumn = hwmColumn;
        // No check is made on rowLimit here, and a limit of 0 makes SimpleResultAnalyzer keep no
        // rows at all.
        this.rowLimit = rowLimit;
    }

    public String getHwmColumn() {
        return hwmColumn;
    }

    public int getRowLimit() {
        return rowLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SimpleResultAnalyzerContext other = (SimpleResultAnalyzerContext) o;
        // Objects.equals boxes the int limits, and a null column name equals only another null.
        return Objects.equals(hwmColumn, other.hwmColumn) && Objects.equals(rowLimit, other.rowLimit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hwmColumn, rowLimit);
    }
}
