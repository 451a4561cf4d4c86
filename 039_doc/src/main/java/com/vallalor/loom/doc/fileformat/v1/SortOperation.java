/*
 * Holds a sort step as a list of sort primitives under the "sortPrimitives" JSON key; the setter
 * stores the list as passed and returns the instance for chaining.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.SortPrimitive;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.List;

public class SortOperation extends TransformNode {

  @JsonProperty("sortPrimitives")
  private List<SortPrimitive> sortPrimitives;

  public List<SortPrimitive> getSortPrimitives() {
    return sortPrimitives;
  }

  public SortOperation setSortPrimitives(
      List<SortPrimitive> sortPrimitives) {
    this.sortPrimitives = sortPrimitives;
    return this;
  }
}
