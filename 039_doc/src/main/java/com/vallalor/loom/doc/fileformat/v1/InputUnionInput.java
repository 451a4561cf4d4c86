/*
 * Is the polymorphic base for input-union members, holding the input node each one wraps. The
 * @JsonTypeInfo settings make Jackson write a class-based type id beside the data. That lets
 * FileInputUnionInput and ExcelInputUnionInput come back as their own types when read.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.doc.fileformat.InputNode;

import java.util.Objects;

/**
 * MINIMAL_CLASS stores the class name relative to this base under "inputUnionInputType". Moving or
 * renaming a subclass therefore changes the id that stored JSON must match.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.MINIMAL_CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "inputUnionInputType")
public class InputUnionInput {
  @JsonProperty("inputNode")
  public final InputNode inputNode;

  /**
   * Subclass equals methods call up to the comparison in equals, so every level of equality
   * includes the node.
   */
  public InputUnionInput(@JsonProperty("inputNode") InputNode inputNode) {
    this.inputNode = inputNode;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof InputUnionInput)) {
      return false;
    }
    InputUnionInput unionInput = (InputUnionInput) obj;
    return this.inputNode.equals(unionInput.inputNode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.inputNode.hashCode());
  }
}
