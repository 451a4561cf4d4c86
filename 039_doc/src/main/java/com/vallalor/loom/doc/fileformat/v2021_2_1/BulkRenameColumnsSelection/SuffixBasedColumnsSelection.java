/*
 * Selection rule holding one suffix that a column name must end with, serialized as
 * columnNameSuffix.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Select columns with a certain suffix only */
public class SuffixBasedColumnsSelection extends BulkRenameColumnSelectionRule {
  @JsonProperty("columnNameSuffix")
  private String columnNameSuffix;

  public String getColumnNameSuffix() {
    return this.columnNameSuffix;
  }

  /**
   * Writes columnNameSuffix despite the setter's name, and returns this object for chaining.
   */
  public SuffixBasedColumnsSelection setFieldNameSuffix(String columnNameSuffix) {
    this.columnNameSuffix = columnNameSuffix;
    return this;
  }
}
