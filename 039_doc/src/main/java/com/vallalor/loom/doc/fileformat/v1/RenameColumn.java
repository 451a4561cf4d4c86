/*
 * Holds a rename step: the column to rename and its new name, both string parameters mapped to the
 * "columnName" and "rename" JSON keys. Either constructor can build it. The setters return the
 * instance, so calls can be chained.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class RenameColumn extends TransformNode {

  @JsonProperty("columnName")
  private StringParameter columnName;

  @JsonProperty("rename")
  private StringParameter rename;

  public RenameColumn() {
  }

  public RenameColumn(@JsonProperty("columnName") StringParameter columnName,
      @JsonProperty("rename") StringParameter rename) {
    this.columnName = columnName;
    this.rename = rename;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  public RenameColumn setColumnName(
      StringParameter columnName) {
    this.columnName = columnName;
    return this;
  }

  public StringParameter getRename() {
    return rename;
  }

  public RenameColumn setRename(StringParameter rename) {
    this.rename = rename;
    return this;
  }
}
