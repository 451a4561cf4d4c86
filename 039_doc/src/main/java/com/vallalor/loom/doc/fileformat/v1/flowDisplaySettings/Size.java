/*
 * Immutable canvas width and height, read and written as the JSON width and height properties. The
 * no-argument form gives a zero size.
 */
package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Canvas size of a flow node.
 */
public class Size {

  @JsonProperty("width")
  public final double width;

  @JsonProperty("height")
  public final double height;

  @JsonCreator
  public Size(@JsonProperty("width") double width, @JsonProperty("height") double height) {
    this.width = width;
    this.height = height;
  }

  public Size() {
    this(0, 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof Size)) {
      return false;
    }
    Size that = (Size) obj;
    // Exact == comparison, so a width of 10.0 and one of 10.0000001 differ, and a NaN value never
    // equals itself.
    return this.width == that.width && this.height == that.height;
  }

  @Override
  public int hashCode() {
    return Objects.hash(width, height);
  }
}
