/*
 * Holds the settings shared by multi-row calcs that partition and sort rows: group-by column
 * names, order-by columns with their sort types, and the source column to compute over.
 * FillDownCalc and RunningCalc pass these to this constructor.
 */
package com.vallalor.loom.doc.fileformat.v2023_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;

import java.util.List;

public class GroupedAndOrderedCalcBase extends SpecificRowCalc {
  @JsonProperty("groupByColumns")
  private List<String> groupByColumns;
  @JsonProperty("orderByColumns")
  private List<OrderByColumn> orderByColumns;
  @JsonProperty("computeUsingColumnName")
  private String computeUsingColumnName;

  /**
   * Jackson calls this with the three JSON properties. Absent ones arrive as null, and the lists
   * are kept as passed, so the getters return those same list objects.
   */
  @JsonCreator
  public GroupedAndOrderedCalcBase(@JsonProperty("groupByColumns") List<String> groupByColumns,
      @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
      @JsonProperty("computeUsingColumnName") String computeUsingColumnName) {
    this.groupByColumns = groupByColumns;
    this.orderByColumns = orderByColumns;
    this.computeUsingColumnName = computeUsingColumnName;
  }

  public List<String> getGroupByColumns() {
    return groupByColumns;
  }

  public List<OrderByColumn> getOrderByColumns() {
    return orderByColumns;
  }

  public String getComputeUsingColumnName() {
    return computeUsingColumnName;
  }
}
