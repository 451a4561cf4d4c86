/*
 * Holds a flow's display state as an immutable JSON-mapped value: a map from string keys to group
 * expansion state, the current selection, and a map from string keys to per-node color, position
 * and size. Jackson fills it through the annotated constructor, passing null for a missing key,
 * while the no-arg constructor gives two empty maps and an all-empty-string selection. Equality
 * and hash are by value over all three parts.
 */
package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Objects;

public class FlowDisplaySettings {

  @JsonProperty("flowGroupNodeDisplay")
  public final HashMap<String, GroupNodeDisplayState> flowGroupNodeDisplay;

  @JsonProperty("flowSelection")
  public final FlowSelection flowSelection;

  @JsonProperty("flowNodeDisplaySettings")
  public final HashMap<String, FlowNodeDisplaySetting> flowNodeDisplaySettings;

  @JsonCreator
  public FlowDisplaySettings(
      @JsonProperty("flowGroupNodeDisplay") HashMap<String, GroupNodeDisplayState> flowGroupNodeDisplay,
      @JsonProperty("flowSelection") FlowSelection flowSelection,
      @JsonProperty("flowNodeDisplaySettings") HashMap<String, FlowNodeDisplaySetting> flowNodeDisplaySettings) {

    this.flowGroupNodeDisplay = flowGroupNodeDisplay;
    this.flowSelection = flowSelection;
    this.flowNodeDisplaySettings = flowNodeDisplaySettings;
  }

  public FlowDisplaySettings() {
    this.flowGroupNodeDisplay = new HashMap<>();
    this.flowSelection = new FlowSelection();
    this.flowNodeDisplaySettings = new HashMap<>();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof FlowDisplaySettings)) {
      return false;
    }

    FlowDisplaySettings that = (FlowDisplaySettings) obj;

    // All three parts are dereferenced on this side, so they must be non-null here; HashMap.equals
    // ignores insertion order.
    return this.flowGroupNodeDisplay.equals(that.flowGroupNodeDisplay)
        && this.flowSelection.equals(that.flowSelection)
        && this.flowNodeDisplaySettings.equals(that.flowNodeDisplaySettings);
  }

  @Override
  public int hashCode() {
    return Objects.hash(flowGroupNodeDisplay, flowSelection, flowNodeDisplaySettings);
  }
}
