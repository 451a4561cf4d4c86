/*
 * Immutable pair of a numeric value and the columns it applies to, which Jackson fills through the
 * @JsonCreator constructor.
 */
package com.vallalor.loom.salesforce.prediction.service.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Prediction data for a value, together with the columns it applies to.
 */
public class PredictionFactor {
  private final double value;
  /**
   * The list is stored as passed, with no copy, so its owner and this object share it.
   */
  private final List<PredictionField> columns;

  @JsonCreator
  public PredictionFactor(
      @JsonProperty("value") double value,
      @JsonProperty("columns") List<PredictionField> columns) {
    this.value = value;
    this.columns = columns;
  }

  public double getValue() {
    return value;
  }

  public List<PredictionField> getColumns() {
    return columns;
  }
}
