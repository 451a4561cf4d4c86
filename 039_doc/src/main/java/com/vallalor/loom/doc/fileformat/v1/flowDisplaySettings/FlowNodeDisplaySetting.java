package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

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
   * Non-null default for each part, which equals relies on.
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

    // All three parts on this object must be non-null; unlike FlowSelection, Objects.equals is not
    // used here.
    return this.color.equals(that.color)
  	  && this.position.equals(that.position)
  	  && this.size.equals(that.size);
  }
}
