package com.vallalor.loom.doc.fileformat.v2020_1_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;

import java.util.List;

/**
 * Defines an aggregation over a column, grouped by a list of other columns.
 */
public class FixedLODCalc extends SpecificRowCalc {
  /**
   * Null when the JSON omits groupByColumns; nothing here replaces it with an empty list.
   */
  @JsonProperty("groupByColumns")
  private List<String> groupByColumns;
  /**
   * Serialized under the key aggregation, although its getter is getAggregationFunction.
   */
  @JsonProperty("aggregation")
  private String aggregation;
  @JsonProperty("aggregatedColumn")
  private String aggregatedColumn;

  /**
   * Create an aggregation calculation
   *
   * @param groupByColumns   The columns to group by
   * @param aggregation      The aggregation function to be used
   * @param aggregatedColumn The column that the aggregation function applies to
   */
  @JsonCreator
  public FixedLODCalc(@JsonProperty("groupByColumns") List<String> groupByColumns,
                      @JsonProperty("aggregation") String aggregation,
                      @JsonProperty("aggregatedColumn") String aggregatedColumn) {
    // Values are stored as given, without null checks or copies, so later changes to the caller's
    // list show here.
    this.groupByColumns = groupByColumns;
    this.aggregation = aggregation;
    this.aggregatedColumn = aggregatedColumn;
  }

  /**
   * @return The columns to group by
   */
  public List<String> getGroupByColumns() {
    return groupByColumns;
  }

  /**
   * @return The aggregation function
   */
  public String getAggregationFunction() {
    return aggregation;
  }

  /**
   * @return The name of the column the aggregation function is applied to
   */
  public String getAggregatedColumn() {
    return aggregatedColumn;
  }
}
