/*
 * Holds one immutable flag, isExpanded; the no-arg constructor sets it false, and Jackson by
 * default passes false for a missing primitive key. Equal flags compare equal, and the hash is
 * Boolean.hashCode: 1231 for true, 1237 for false.
 */
package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupNodeDisplayState {

  @JsonProperty("isExpanded")
  public final boolean isExpanded;

  @JsonCreator
  public GroupNodeDisplayState(
      @JsonProperty("isExpanded") boolean isExpanded) {

    this.isExpanded = isExpanded;
  }

  public GroupNodeDisplayState() {
    this.isExpanded = false;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof GroupNodeDisplayState)) {
      return false;
    }

    GroupNodeDisplayState that = (GroupNodeDisplayState) obj;
    return this.isExpanded == that.isExpanded;
  }

  @Override
  public int hashCode() {
    return Boolean.hashCode(isExpanded);
  }
}
