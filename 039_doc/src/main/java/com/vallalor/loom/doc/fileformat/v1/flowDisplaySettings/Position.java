/*
 * Immutable canvas coordinates, read and written as the JSON x and y properties. The no-argument
 * form places a node at the origin.
 */
package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Canvas position of a flow node.
 */
public class Position {

  @JsonProperty("x")
  public final double x;

  @JsonProperty("y")
  public final double y;

  @JsonCreator
  public Position(@JsonProperty("x") double x, @JsonProperty("y") double y) {
    this.x = x;
    this.y = y;
  }

  public Position() {
    this(0, 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof Position)) {
      return false;
    }
    Position that = (Position) obj;
    // Exact double comparison with ==, so NaN coordinates never compare equal and 0.0 equals -0.0.
    return this.x == that.x && this.y == that.y;
  }

  @Override
  public int hashCode() {
    return Objects.hash(x, y);
  }
}
