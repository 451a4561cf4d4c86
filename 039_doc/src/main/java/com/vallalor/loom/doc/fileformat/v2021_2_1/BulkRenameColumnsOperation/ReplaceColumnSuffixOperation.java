/*
 * Rename operation holding the suffix to replace and the suffix that takes its place, serialized
 * as existingSuffix and newSuffix.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Replace an existing suffix with a new one */
public class ReplaceColumnSuffixOperation extends BulkRenameColumnsOperation {
  @JsonProperty("existingSuffix")
  private String existingSuffix;

  @JsonProperty("newSuffix")
  private String newSuffix;

  public String getExistingSuffix() {
    return existingSuffix;
  }

  /**
   * Stores the argument as the existing suffix and returns this object for chaining.
   */
  public ReplaceColumnSuffixOperation setExistingSuffix(String fieldNameSuffix) {
    this.existingSuffix = fieldNameSuffix;
    return this;
  }

  public String getNewSuffix() {
    return newSuffix;
  }

  /**
   * Stores the argument as the new suffix and returns this object for chaining.
   */
  public ReplaceColumnSuffixOperation setNewSuffix(String columnNameSuffix) {
    this.newSuffix = columnNameSuffix;
    return this;
  }
}
