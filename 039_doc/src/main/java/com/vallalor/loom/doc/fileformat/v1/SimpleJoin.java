/*
 * Holds a join step as a list of SimpleJoinCondition entries and a join type string parameter,
 * mapped to the "conditions" and "joinType" JSON keys. The setters return the instance for
 * chaining and store the list as passed, without copying it.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;

public class SimpleJoin extends TransformNode {
  @JsonProperty("conditions")
  private List<SimpleJoinCondition> conditions;

  @JsonProperty("joinType")
  private StringParameter joinType;

  public List<SimpleJoinCondition> getConditions() {
    return conditions;
  }

  public SimpleJoin setConditions(List<SimpleJoinCondition> conditions) {
    this.conditions = conditions;
    return this;
  }

  public StringParameter getJoinType() {
    return joinType;
  }

  public SimpleJoin setJoinType(StringParameter joinType) {
    this.joinType = joinType;
    return this;
  }
}
