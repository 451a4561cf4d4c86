/*
 * Two optional limits for a prediction request. Both are boxed Integers, so null is allowed and
 * the getters pass it back unchanged.
 */
package com.vallalor.loom.salesforce.prediction.service.model;

/**
 * Settings that are applied to the prediction request.
 */
public class PredictionSettings {
  private final Integer maxPrescriptions;

  private final Integer maxMiddleValues;

  public PredictionSettings(
      Integer maxPrescriptions,
      Integer maxMiddleValues) {
    this.maxPrescriptions = maxPrescriptions;
    this.maxMiddleValues = maxMiddleValues;
  }

  public Integer getMaxPrescriptions() {
    return maxPrescriptions;
  }

  public Integer getMaxMiddleValues() {
    return maxMiddleValues;
  }
}
