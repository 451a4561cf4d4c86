/*
 * Rename operation holding two strings, the substring to look for and its replacement, serialized
 * as existingSubString and newSubString.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Replaces all instances of an existing sub-string in any part of the existing column name */
public class ReplaceColumnAllSubStringOperation extends BulkRenameColumnsOperation {
  @JsonProperty("existingSubString")
  private String existingSubString;

  @JsonProperty("newSubString")
  private String newSubString;

  public String getExistingSubString() {
    return existingSubString;
  }

  /**
   * Returns this object so both values can be set in one chained expression; the value is stored
   * unchecked and may be null or empty.
   */
  public ReplaceColumnAllSubStringOperation setExistingSubString(String existingSubString) {
    this.existingSubString = existingSubString;
    return this;
  }

  public String getNewSubString() {
    return newSubString;
  }

  /**
   * Stores the replacement text; an empty string is kept as given.
   */
  public ReplaceColumnAllSubStringOperation setNewSubString(String newSubString) {
    this.newSubString = newSubString;
    return this;
  }
}
