/*
 * Holds a transform node's column name, an ordered list of RemapCondition entries and a map from a
 * StringParameter key to a list of StringParameter values. It is a mutable bean that Jackson fills
 * through the annotated fields after the no-arg constructor, or that the three-argument
 * constructor sets whole. The getters return the stored list and map themselves, so changes made
 * through them show in this node. Unset fields stay null, and @NotNull is enforced only when Bean
 * Validation runs.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.future.RemapCondition;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Change all values if condition met.
 */
public class ConditionalRemap extends TransformNode {

  @NotNull
  @JsonProperty("columnName")
  private StringParameter columnName;

  @NotNull
  @JsonProperty("conditions")
  private List<RemapCondition> conditions;

  /**
   * Lookups and equality in this map rely on StringParameter's equals and hashCode for its keys.
   */
  @NotNull
  @JsonProperty("values")
  private Map<StringParameter, List<StringParameter>> values;

  public ConditionalRemap() {
  }

  public ConditionalRemap(StringParameter columnName, List<RemapCondition> conditions,
      Map<StringParameter, List<StringParameter>> values) {
    super();
    this.columnName = columnName;
    this.conditions = conditions;
    this.values = values;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  public void setColumnName(StringParameter columnName) {
    this.columnName = columnName;
  }

  public List<RemapCondition> getConditions() {
    return conditions;
  }

  public void setConditions(List<RemapCondition> conditions) {
    this.conditions = conditions;
  }

  public Map<StringParameter, List<StringParameter>> getValues() {
    return values;
  }

  public void setValues(Map<StringParameter, List<StringParameter>> values) {
    this.values = values;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (!(other instanceof ConditionalRemap)) {
      return false;
    }

    if (!super.equals(other)) {
      return false;
    }

    ConditionalRemap conditionalRemap = (ConditionalRemap) other;
    // The list comparison is order-sensitive and the map comparison is not; Objects.equals counts
    // two nulls as equal.
    return Objects.equals(this.columnName, conditionalRemap.columnName) &&
            Objects.equals(this.conditions, conditionalRemap.conditions) &&
            Objects.equals(this.values, conditionalRemap.values);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), columnName, conditions, values);
  }
}
