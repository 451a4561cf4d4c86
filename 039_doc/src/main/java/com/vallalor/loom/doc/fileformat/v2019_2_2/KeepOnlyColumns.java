/*
 * Transform node that carries the list of column names to keep, bound to the columnNames JSON
 * property, each a StringParameter that may refer to flow parameters. Equality and hashing combine
 * the base node's state with that list.
 */
package com.vallalor.loom.doc.fileformat.v2019_2_2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Transform node that keeps only the columns named in columnNames and drops the others.
 */
public class KeepOnlyColumns extends TransformNode {

  /**
   * Empty by default. The constructor and setter store the caller's list itself, so later changes
   * to that list show in the node.
   */
  @JsonProperty("columnNames")
  private List<StringParameter> columnNames = new ArrayList<>();

  public KeepOnlyColumns() {
  }

  public KeepOnlyColumns(@JsonProperty("columnNames") List<StringParameter> columnNames) {
    this.columnNames = columnNames;
  }

  public List<StringParameter> getColumnNames() {
    return columnNames;
  }

  public KeepOnlyColumns setColumnNames(List<StringParameter> columnNames) {
    this.columnNames = columnNames;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof KeepOnlyColumns) || !super.equals(obj)) {
      return false;
    }
    return Objects.equals(columnNames, ((KeepOnlyColumns) obj).columnNames);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), columnNames);
  }
}
