/*
 * Identifies one member of an input union read from a spreadsheet file. It adds a table name to
 * the node and file path that FileInputUnionInput holds. Equality and hashing extend the parent's,
 * so two entries match only when node, path and table name all match.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.InputNode;

import java.util.Objects;

public class ExcelInputUnionInput extends FileInputUnionInput {
  @JsonProperty("tableName")
  public final String tableName;

  public ExcelInputUnionInput(
      @JsonProperty("inputNode") InputNode inputNode,
      @JsonProperty("filePath") String filePath,
      @JsonProperty("tableName") String tableName) {
    super(inputNode, filePath);
    this.tableName = tableName;
  }

  /**
   * Checks run in order: identity, then type, then super.equals for node and path, then tableName.
   * For example, the same path with tables "A" and "B" gives false at the last step.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof ExcelInputUnionInput)) {
      return false;
    } else if (!super.equals(obj)) {
      return false;
    }

    ExcelInputUnionInput excelInputUnionInput = (ExcelInputUnionInput) obj;
    return this.tableName.equals(excelInputUnionInput.tableName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), this.tableName);
  }
}
