package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Options for a multi-row result around a target row. The counts are Integer, so a missing
 * nextCount or previousCount stays null rather than 0.
 */
public class ResultsOptions {
  @JsonProperty("nextCount")
  private Integer nextCount;

  @JsonProperty("previousCount")
  private Integer previousCount;

  @JsonProperty("aggregationType")
  private String aggregationType;

  @JsonProperty("includeCurrentValue")
  private boolean includeCurrentValue;

  /**
   * Constructor used by Jackson to instantiate ResultsOptions objects.
   * @param nextCount Represents the number of rows to be used after the target row.
   * @param previousCount Represents the number of rows to be used before the target row.
   * @param aggregationType Represents the calculation type. This defines the aggregation that is being
   *              performed across the rows.
   * @param includeCurrentValue Whether the value of the target row is included.
   */
  @JsonCreator
  public ResultsOptions(
          @JsonProperty("nextCount") Integer nextCount,
          @JsonProperty("previousCount") Integer previousCount,
          @JsonProperty("aggregationType") String aggregationType,
          @JsonProperty("includeCurrentValue") boolean includeCurrentValue) {
    // With default Jackson settings a missing includeCurrentValue arrives as false, because the
    // parameter is a primitive boolean.
    this.nextCount = nextCount;
    this.previousCount = previousCount;
    this.aggregationType = aggregationType;
    this.includeCurrentValue = includeCurrentValue;
  }

  public Integer getNextCount() {
      return nextCount;
  }

  public Integer  getPreviousCount() {
      return previousCount;
  }

  public String getAggregationType() {
      return aggregationType;
  }

  public boolean getIncludeCurrentValue() {
      return includeCurrentValue;
  }
}
