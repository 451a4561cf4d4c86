package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

// Allows subclasses to extend with more properties
// We define an abstract class here to ensure that subclasses implement a merge method.
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, property = "nodePropertyType")
public abstract class NodeProperty {

  public static final String NODE_PROPERTY_TYPE_FIELD = "nodePropertyType";

  /**
   * Each subclass implements merging two different properties together
   *
   * @param property - NodeProperty to be merged into this
   * @return merged NodeProperty
   */
  public abstract NodeProperty merge(NodeProperty property);

  public abstract boolean isEmpty();

  /**
   * Equality is identity only, and hashCode stays Object's. A subclass that adds fields must
   * override both.
   */
  @Override
  public boolean equals(Object obj) {
    // This class has no members.
    if (this == obj) {
      return true;
    } else {
      return false;
    }
  }
}
