/*
 * Union input that pairs its InputNode with a table name, both bound from the JSON properties
 * inputNode and tableName.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.InputNode;

public class SqlInputUnionInput extends InputUnionInput {
  @JsonProperty("tableName")
  public final String tableName;

  public SqlInputUnionInput(@JsonProperty("inputNode") InputNode inputNode, @JsonProperty("tableName") String tableName) {
    super(inputNode);
    this.tableName = tableName;
  }
}
