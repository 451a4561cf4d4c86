/*
 * Holds one shape-type string, fixed at construction; spatial column getters build one per value
 * read.
 */
package com.vallalor.loom.lang.api.model.types;

/** Represents a spatial value. */
public class Spatial {
  private final String shapeType;

  public Spatial(String shapeType) {
    this.shapeType = shapeType;
  }

  public String getShapeType() {
    return shapeType;
  }
}
