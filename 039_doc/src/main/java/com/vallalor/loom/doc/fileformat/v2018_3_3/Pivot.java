/*
 * Holds the settings of a pivot transform node: a default aggregation string, the aggregate and
 * pivot column parameters, a list of grouping column parameters and a list of new-column entries.
 * Each field is bound to JSON under its own field name. Each setter returns this, so a node can be
 * built in one chained expression.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;

public class Pivot extends TransformNode {

  @JsonProperty
  private String defaultAggregation;
  @JsonProperty
  private StringParameter aggregateColumnName;
  @JsonProperty
  private StringParameter pivotColumnName;
  @JsonProperty
  private List<StringParameter> pivotGroupingColumns;
  @JsonProperty
  private List<PivotFieldValuePair> newPivotColumns;

  public String getDefaultAggregation() {
    return defaultAggregation;
  }

  public Pivot setDefaultAggregation(String defaultAggregation) {
    this.defaultAggregation = defaultAggregation;
    return this;
  }

  public StringParameter getAggregateColumnName() {
    return aggregateColumnName;
  }

  public Pivot setAggregateColumnName(StringParameter aggregateColumnName) {
    this.aggregateColumnName = aggregateColumnName;
    return this;
  }

  public StringParameter getPivotColumnName() {
    return pivotColumnName;
  }

  public Pivot setPivotColumnName(StringParameter pivotColumnName) {
    this.pivotColumnName = pivotColumnName;
    return this;
  }

  /**
   * Returns the stored list itself, so any change made through it alters this node.
   */
  public List<StringParameter> getPivotGroupingColumns() {
    return pivotGroupingColumns;
  }

  public Pivot setPivotGroupingColumns(List<StringParameter> pivotGroupingColumns) {
    this.pivotGroupingColumns = pivotGroupingColumns;
    return this;
  }

  public List<PivotFieldValuePair> getNewPivotColumns() {
    return newPivotColumns;
  }

  /**
   * Stores the caller's list reference, so later edits to that list show up in this node.
   */
  public Pivot setNewPivotColumns(List<PivotFieldValuePair> newPivotColumns) {
    this.newPivotColumns = newPivotColumns;
    return this;
  }

}
