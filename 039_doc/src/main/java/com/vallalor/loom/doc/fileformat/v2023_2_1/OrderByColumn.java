/*
 * Pairs a column name with its sort type, both plain strings read from JSON. The sort type is not
 * checked against any fixed set of values here.
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OrderByColumn {

    @JsonProperty("columnName")
    private String columnName;
    @JsonProperty("sortType")
    private String sortType;

    @JsonCreator
    public OrderByColumn(@JsonProperty("columnName") String columnName,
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
