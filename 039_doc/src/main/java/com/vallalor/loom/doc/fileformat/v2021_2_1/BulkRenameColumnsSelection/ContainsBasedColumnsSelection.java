/*
 * Selection rule holding one substring that a column name must contain, serialized as
 * columnNameSubStr.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Select columns that contain a particular substring in their name */
public class ContainsBasedColumnsSelection extends BulkRenameColumnSelectionRule {
  @JsonProperty("columnNameSubStr")
  private String columnNameSubStr;

  public String getColumnNameSubStr() {
    return this.columnNameSubStr;
  }

  /**
   * Writes columnNameSubStr despite the setter's name, and returns this object for chaining.
   */
  public ContainsBasedColumnsSelection setFieldNameSubStr(String fieldNameSubStr) {
    this.columnNameSubStr = fieldNameSubStr;
    return this;
  }
}
