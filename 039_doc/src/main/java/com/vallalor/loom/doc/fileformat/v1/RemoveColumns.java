/*
 * Transform node that carries a list of column names, bound to the columnNames JSON property, each
 * a StringParameter that may refer to flow parameters. Equality and hashing combine the base
 * node's state with the list.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Transform node that drops every column named in columnNames.
 */
public class RemoveColumns extends TransformNode {

  /**
   * Starts as an empty list, so a node made with the no-argument constructor holds no names rather
   * than null. The list constructor and the setter store the given list itself, not a copy.
   */
  @JsonProperty("columnNames")
  private List<StringParameter> columnNames = new ArrayList<>();

  public RemoveColumns() {
  }

  public RemoveColumns(@JsonProperty("columnNames") List<StringParameter> columnNames) {
    this.columnNames = columnNames;
  }

  public List<StringParameter> getColumnNames() {
    return columnNames;
  }

  public RemoveColumns setColumnNames(List<StringParameter> columnNames) {
    this.columnNames = columnNames;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RemoveColumns) || !super.equals(obj)) {
      return false;
    }
    return Objects.equals(columnNames, ((RemoveColumns) obj).columnNames);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), columnNames);
  }
}
