package com.vallalor.loom.doc.fileformat.v2021_4_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class describes a column that is ordered by: column name and sort type.
 */
public class OrderByColumn {
    @JsonProperty("columnName")
    private String columnName;

    @JsonProperty("sortType")
    private String sortType;

    /**
     * Jackson creator; a key absent from the JSON leaves its field null. sortType is kept as the
     * raw string without checking.
     */
    @JsonCreator
    public OrderByColumn(
            @JsonProperty("columnName") String columnName,
            @JsonProperty("sortType") String sortType) {
        this.columnName = columnName;
        this.sortType = sortType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getSortType() {
        return sortType;
    }
}
