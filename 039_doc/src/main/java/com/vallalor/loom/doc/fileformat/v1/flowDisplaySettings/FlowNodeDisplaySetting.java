package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Color, position and size of one node, stored under its key in FlowDisplaySettings.
 */
public class FlowNodeDisplaySetting {

  @JsonProperty("color")
  public final ColorObject color;

  @JsonProperty("position")
  public final Position position;

  @JsonProperty("size")
  public final Size size;

  @JsonCreator
  public FlowNodeDisplaySetting(
      @JsonProperty("color") ColorObject color,
      @JsonProperty("position") Position position,
      @JsonProperty("size") Size size) {

    this.color = color;
    this.position = position;
    this.size = size;
  }

  /**
   * Non-null default for each part.
   */
  public FlowNodeDisplaySetting() {
    this.color = new ColorObject();
    this.position = new Position();
    this.size = new Size();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof FlowNodeDisplaySetting)) {
      return false;
    }

    FlowNodeDisplaySetting that = (FlowNodeDisplaySetting) obj;

    // Any of the three parts may be null when its key was missing from the JSON, so Objects.equals
    // is used here, as in FlowSelection.
    return Objects.equals(this.color, that.color)
  	  && Objects.equals(this.position, that.position)
  	  && Objects.equals(this.size, that.size);
  }

  @Override
  public int hashCode() {
    return Objects.hash(color, position, size);
  }
}
