/*
 * Holds a color as a CSS hex string plus a list of RGBA component strings, mapped to JSON by
 * Jackson through the annotated constructor; the no-arg constructor gives an empty string and an
 * empty list.
 */
package com.vallalor.loom.doc.fileformat.v1.flowDisplaySettings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ColorObject {

  @JsonProperty("hexCss")
  public final String hexCss;

  @JsonProperty("rgba")
  public final List<String> rgba;

  @JsonCreator
  public ColorObject(
      @JsonProperty("hexCss") String hexCss,
      @JsonProperty("rgba") List<String> rgba) {

    this.hexCss = hexCss;
    this.rgba = rgba;
  }

  public ColorObject() {
    this.hexCss = "";
    this.rgba = new ArrayList<>();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof ColorObject)) {
      return false;
    }

    ColorObject that = (ColorObject) obj;
    // rgba must be non-null on this side; two lists match only with equal elements in the same
    // order.
    return Objects.equals(this.hexCss, that.hexCss) && this.rgba.equals(that.rgba);
  }

  @Override
  public int hashCode() {
    return Objects.hash(hexCss, rgba);
  }
}
