/*
 * Adds an aggregation type string to the grouping, ordering and source column kept by
 * GroupedAndOrderedCalcBase, describing a running aggregation.
 */
package com.vallalor.loom.doc.fileformat.v2023_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents a running aggregation in a multi-row calculation.
 * The attribute aggregationType specifies the type of aggregation used.
 */
public class RunningCalc extends GroupedAndOrderedCalcBase {
  @JsonProperty("aggregationType")
  private String aggregationType;

  /**
   * Passes the three shared properties to the base constructor and keeps aggregationType here. The
   * string is stored without checks, so any value, or null if absent, is accepted.
   */
  @JsonCreator
  public RunningCalc(@JsonProperty("groupByColumns") List<String> groupByColumns,
      @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
      @JsonProperty("computeUsingColumnName") String computeUsingColumnName,
      @JsonProperty("aggregationType") String aggregationType) {
    super(groupByColumns, orderByColumns, computeUsingColumnName);
    this.aggregationType = aggregationType;
  }

  public String getAggregationType() {
    return aggregationType;
  }
}
