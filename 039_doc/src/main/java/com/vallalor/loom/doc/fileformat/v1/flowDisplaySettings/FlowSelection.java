/*
 * Holds three selection strings, read and written by Jackson under the keys type, selectedNodePath
 * and selectedType. The no-arg constructor sets all three to empty strings, while the JSON
 * constructor keeps whatever arrives, including null for a missing key. Equality and hash are by
 * value, and a null in any field is tolerated.
 */
package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class FlowSelection {

  @JsonProperty("type")
  public final String type;

  @JsonProperty("selectedNodePath")
  public final String selectedNodePath;

  @JsonProperty("selectedType")
  public final String selectedType;

  @JsonCreator
  public FlowSelection(
      @JsonProperty("type") String type,
      @JsonProperty("selectedNodePath") String selectedNodePath,
      @JsonProperty("selectedType") String selectedType) {

    this.type = type;
    this.selectedNodePath = selectedNodePath;
    this.selectedType = selectedType;
  }

  public FlowSelection() {
    this.type = "";
    this.selectedNodePath = "";
    this.selectedType = "";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof FlowSelection)) {
      return false;
    }

    FlowSelection that = (FlowSelection) obj;
    return Objects.equals(this.type, that.type)
        && Objects.equals(this.selectedNodePath, that.selectedNodePath)
        && Objects.equals(this.selectedType, that.selectedType);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal selections always give the same hash.
    return Objects.hash(type, selectedNodePath, selectedType);
  }
}
