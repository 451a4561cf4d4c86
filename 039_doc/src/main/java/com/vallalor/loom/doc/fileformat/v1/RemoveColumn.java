/*
 * Transform node that carries one column name, bound to the columnName JSON property, as a
 * StringParameter that may refer to flow parameters. Equality adds that name to the base node's
 * comparison.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

/**
 * Transform node that drops the column named by columnName.
 */
public class RemoveColumn extends TransformNode {

  @JsonProperty("columnName")
  private StringParameter columnName;

  /**
   * Leaves columnName null until the setter supplies it.
   */
  public RemoveColumn() {
  }

  public RemoveColumn(@JsonProperty("columnName") StringParameter columnName) {
    this.columnName = columnName;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  /**
   * Returns this so calls can be chained.
   */
  public RemoveColumn setColumnName(StringParameter columnName) {
    this.columnName = columnName;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof admits subclasses, and the base comparison must also hold before the names are
    // compared.
    if (!(obj instanceof RemoveColumn) || !super.equals(obj)) {
      return false;
    }
    return Objects.equals(columnName, ((RemoveColumn) obj).columnName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), columnName);
  }
}
