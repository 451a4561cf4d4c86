/*
 * Transform node describing one join between two tables for analysis: a list of join conditions
 * plus string parameters naming the left table, the right table and the join type. It has no
 * explicit constructor, so every field is null until its chained setter is called, and each setter
 * returns the node itself.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoinCondition;

import java.util.List;

/**
 * Simple join analysis for a single join configuration.
 */
public class SimpleJoinAnalysis extends TransformNode {

  /**
   * Conditions reuse the condition type from the v1 format package rather than one defined next to
   * this class.
   */
  @JsonProperty("conditions")
  private List<SimpleJoinCondition> conditions;

  /**
   * Left side of the join, paired with rightTableIdentifier below.
   */
  @JsonProperty("leftTableIdentifier")
  private StringParameter leftTableIdentifier;

  @JsonProperty("rightTableIdentifier")
  private StringParameter rightTableIdentifier;

  /**
   * Join type given as a string parameter rather than a fixed set of values, so this class does
   * not limit which join types appear.
   */
  @JsonProperty("joinTypeIdentifier")
  private StringParameter joinTypeIdentifier;

  public List<SimpleJoinCondition> getConditions() {
    return conditions;
  }

  /**
   * Keeps the given list itself, without copying it, and returns this node so the remaining fields
   * can be set in one chained expression.
   */
  public SimpleJoinAnalysis setConditions(List<SimpleJoinCondition> conditions) {
    this.conditions = conditions;
    return this;
  }

  public StringParameter getLeftTableIdentifier() {
    return leftTableIdentifier;
  }

  public SimpleJoinAnalysis setLeftTableIdentifier(StringParameter leftTableIdentifier) {
    this.leftTableIdentifier = leftTableIdentifier;
    return this;
  }

  public StringParameter getRightTableIdentifier() {
    return rightTableIdentifier;
  }

  /**
   * Stores the right table parameter unchecked and returns this node for chaining.
   */
  public SimpleJoinAnalysis setRightTableIdentifier(StringParameter rightTableIdentifier) {
    this.rightTableIdentifier = rightTableIdentifier;
    return this;
  }

  public StringParameter getJoinTypeIdentifier() {
    return joinTypeIdentifier;
  }

  /**
   * Stores the join type parameter unchecked and returns this node for chaining.
   */
  public SimpleJoinAnalysis setJoinTypeIdentifier(StringParameter joinTypeIdentifier) {
    this.joinTypeIdentifier = joinTypeIdentifier;
    return this;
  }
}
