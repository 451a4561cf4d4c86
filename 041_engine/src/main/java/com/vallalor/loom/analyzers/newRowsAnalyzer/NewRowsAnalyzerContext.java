package com.vallalor.loom.analyzers.newRowsAnalyzer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the number of rows a new-rows step generated and the number of original rows.
 */
public class NewRowsAnalyzerContext {
    /** The boolean column that marks generated rows */
    @JsonProperty("newRowsColumn")
    private final String newRowsColumn;

    @JsonCreator
    public NewRowsAnalyzerContext(@JsonProperty("newRowsColumn") String newRowsColumn) {
        this.newRowsColumn = newRowsColumn;
    }

    public String getNewRowsColumn() {
        return newRowsColumn;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        NewRowsAnalyzerContext other = (NewRowsAnalyzerContext) o;
        return Objects.equals(newRowsColumn, other.newRowsColumn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(newRowsColumn);
    }
}
