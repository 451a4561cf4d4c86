/*
 * Rename operation carrying one string, the suffix to add, serialized as columnNameSuffix; the
 * setter returns the object for chaining.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Adds a suffix to an existing column */
public class AddColumnSuffixOperation extends BulkRenameColumnsOperation {
  @JsonProperty("columnNameSuffix")
  private String columnNameSuffix;

  public String getColumnNameSuffix() {
    return columnNameSuffix;
  }

  public AddColumnSuffixOperation setColumnNameSuffix(String columnNameSuffix) {
    this.columnNameSuffix = columnNameSuffix;
    return this;
  }
}
