package com.vallalor.loom.doc.fileformat.v2020_1_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Defines a column to rank, sorted by "sortType".
 */
public class RankedColumn {

  @JsonProperty("columnName")
  private String columnName;

  /**
   * A free-form string; nothing here checks it against a fixed set of sort names.
   */
  @JsonProperty("sortType")
  private String sortType;

  /**
   * Create a RankedColumn
   *
   * @param columnName The name of the column to rank
   * @param sortType   The type of sort used for the column
   */
  @JsonCreator
  public RankedColumn(@JsonProperty("columnName") String columnName,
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

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a
    // RankedColumn.
    if (o == null || getClass() != o.getClass()) return false;
    RankedColumn that = (RankedColumn) o;
    return Objects.equals(columnName, that.columnName) && Objects.equals(sortType, that.sortType);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects get equal hashes.
    return Objects.hash(columnName, sortType);
  }
}
