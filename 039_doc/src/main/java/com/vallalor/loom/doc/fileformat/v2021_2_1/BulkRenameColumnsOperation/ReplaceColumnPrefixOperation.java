/*
 * Rename operation holding the prefix to replace and the prefix that takes its place, serialized
 * as existingPrefix and newPrefix.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Replace an existing prefix with a new one */
public class ReplaceColumnPrefixOperation extends BulkRenameColumnsOperation {
  @JsonProperty("existingPrefix")
  private String existingPrefix;

  @JsonProperty("newPrefix")
  private String newPrefix;

  public String getExistingPrefix() {
    return existingPrefix;
  }

  /**
   * Stores the argument as the existing prefix and returns this object for chaining.
   */
  public ReplaceColumnPrefixOperation setExistingPrefix(String fieldNamePrefix) {
    this.existingPrefix = fieldNamePrefix;
    return this;
  }

  public String getNewPrefix() {
    return newPrefix;
  }

  /**
   * Stores the argument as the new prefix and returns this object for chaining.
   */
  public ReplaceColumnPrefixOperation setNewPrefix(String columnNamePrefix) {
    this.newPrefix = columnNamePrefix;
    return this;
  }
}
