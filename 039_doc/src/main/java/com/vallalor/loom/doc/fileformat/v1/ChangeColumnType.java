/*
 * Holds a transform node carrying a map from string keys to ChangeColumnTypeDefinition entries.
 * Jackson reads and writes the map under the JSON key "fields".
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.HashMap;

public class ChangeColumnType extends TransformNode {

  // The type mapping for this node
  @JsonProperty("fields")
  private HashMap<String, ChangeColumnTypeDefinition> fieldTypeMappings;

  /**
   * The parameter is bound to "fields" so deserialisation can pass the map in. A HashMap keeps at
   * most one definition per key.
   */
  public ChangeColumnType(
      @JsonProperty("fields") HashMap<String, ChangeColumnTypeDefinition> fieldMappings) {
    this.fieldTypeMappings = fieldMappings;
  }

  public void setFieldTypeMappings(HashMap<String, ChangeColumnTypeDefinition> fieldTypeMappings) {
    this.fieldTypeMappings = fieldTypeMappings;
  }

  public HashMap<String, ChangeColumnTypeDefinition> getFieldTypeMappings() {
    return fieldTypeMappings;
  }

}
