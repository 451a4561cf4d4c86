package com.vallalor.loom.salesforce.prediction.service.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The detailed prediction info that's returned from a single prediction,
 * with its middle values and total.
 */
public class PredictionDetail {
  private final List<PredictionFactor> middleValues;

  /**
   * Boxed type, but always set from a primitive double, so never null; an absent JSON total
   * arrives as 0.0 by default.
   */
  private final Double total;

  @JsonCreator
  public PredictionDetail(
      @JsonProperty("middleValues") List<PredictionFactor> middleValues,
      @JsonProperty("total") double total) {

    this.middleValues = middleValues;
    this.total = total;
  }

  public List<PredictionFactor> getMiddleValues() {
    return middleValues;
  }

  public Double getTotal() {
    return total;
  }
}
