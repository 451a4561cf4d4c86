/*
 * A versioned table snapshot of column names and row values, which Jackson can build through the
 * annotated constructor.
 */
package com.vallalor.loom.execution.engine;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class RowStatus {
  public final long version;
  public final List<String> columnNames;
  public final List<List<Object>> rowValues;

  public RowStatus(
      @JsonProperty("version") long version,
      @JsonProperty("columnNames") List<String> columnNames,
      @JsonProperty("rowValues") List<List<Object>> rowValues) {
    this.version = version;
    this.columnNames = columnNames;
    this.rowValues = rowValues;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof RowStatus)) {
      return false;
    }
    RowStatus rowStatus = (RowStatus) obj;
    // Compares the version by value and both lists element by element, so it throws
    // NullPointerException if this object's columnNames or rowValues is null. hashCode uses the
    // same three fields, which keeps the two methods consistent.
    return version == rowStatus.version &&
        columnNames.equals(rowStatus.columnNames) &&
        rowValues.equals(rowStatus.rowValues);
  }

  @Override
  public int hashCode() {
    return Objects.hash(version, columnNames, rowValues);
  }

}
