/*
 * Describes a grouping transform. It holds two lists of GroupByAggregateField entries: one for the
 * group-by columns and one for the aggregated outputs. Jackson fills both lists through the
 * annotated fields. No equals or hashCode is declared here.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.List;

public class Aggregate extends TransformNode {
  @JsonProperty private List<GroupByAggregateField> groupByFields;
  @JsonProperty private List<GroupByAggregateField> aggregateFields;

  public List<GroupByAggregateField> getGroupByFields() {
    return groupByFields;
  }

  /**
   * Returns this so setters can be chained. The list is stored as given, not copied, so later
   * changes to the caller's list show through.
   */
  public Aggregate setGroupByFields(List<GroupByAggregateField> groupByFields) {
    this.groupByFields = groupByFields;
    return this;
  }

  public List<GroupByAggregateField> getAggregateFields() {
    return aggregateFields;
  }

  public Aggregate setAggregateFields(List<GroupByAggregateField> aggregateFields) {
    this.aggregateFields = aggregateFields;
    return this;
  }
}
