package com.vallalor.loom.analyzers.distinctValueListAnalyzer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the distinct values of a column with their row counts, optionally only those matching a text.
 */
public class DistinctValueListContextV2 {
    /** The column listed */
    @JsonProperty("columnName")
    private final String columnName;
    /** The most values listed (0: no limit) */
    @JsonProperty("maxValues")
    private final int maxValues;
    /** When set, only values containing it (ignoring case) are listed */
    @JsonProperty("searchText")
    private final String searchText;

    @JsonCreator
    public DistinctValueListContextV2(@JsonProperty("columnName") String columnName,
            @JsonProperty("maxValues") int maxValues,
            @JsonProperty("searchText") String searchText) {
        this.columnName = columnName;
        this.maxValues = maxValues;
        this.searchText = searchText;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getMaxValues() {
        return maxValues;
    }

    public String getSearchText() {
        return searchText;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        DistinctValueListContextV2 other = (DistinctValueListContextV2) o;
        return Objects.equals(columnName, other.columnName) && Objects.equals(maxValues, other.maxValues) && Objects.equals(searchText, other.searchText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, maxValues, searchText);
    }
}
