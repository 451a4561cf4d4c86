/*
 * Rename operation carrying one string, the prefix to add, serialized as columnNamePrefix; the
 * setter returns the object for chaining.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Adds a prefix to an existing column */
public class AddColumnPrefixOperation extends BulkRenameColumnsOperation {
  @JsonProperty("columnNamePrefix")
  private String columnNamePrefix;

  public String getColumnNamePrefix() {
    return columnNamePrefix;
  }

  public AddColumnPrefixOperation setColumnNamePrefix(String columnNamePrefix) {
    this.columnNamePrefix = columnNamePrefix;
    return this;
  }
}
