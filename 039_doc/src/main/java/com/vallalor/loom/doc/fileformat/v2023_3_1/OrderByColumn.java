/*
 * Pairs a column name with a sort type string used to order rows in grouped calcs. Jackson builds
 * it through the creator, and both values stay as given, or null if absent.
 */
package com.vallalor.loom.doc.fileformat.v2023_3_1;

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
