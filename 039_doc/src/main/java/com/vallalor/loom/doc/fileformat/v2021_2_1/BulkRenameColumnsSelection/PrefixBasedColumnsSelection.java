/*
 * Selection rule holding one prefix that a column name must start with, serialized as
 * columnNamePrefix.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Select columns with a certain prefix only */
public class PrefixBasedColumnsSelection extends BulkRenameColumnSelectionRule {
  @JsonProperty("columnNamePrefix")
  private String columnNamePrefix;

  public String getColumnNamePrefix() {
    return this.columnNamePrefix;
  }

  /**
   * Stores the prefix unchecked and returns this object for chaining.
   */
  public PrefixBasedColumnsSelection setColumnNamePrefix(String columnNamePrefix) {
    this.columnNamePrefix = columnNamePrefix;
    return this;
  }
}
