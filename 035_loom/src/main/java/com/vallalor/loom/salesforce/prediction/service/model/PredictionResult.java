/*
 * Jackson builds one of these for each entry of a PredictionsResponse, binding the prediction
 * detail, the prescription factors and a status string by their JSON property names.
 */
package com.vallalor.loom.salesforce.prediction.service.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents prediction data for a single set of inputs.
 */
public class PredictionResult {

  private final PredictionDetail prediction;
  /**
   * Prescriptions reuse PredictionFactor, so each one is a value with its columns. The list is
   * kept as given, and it is null when the JSON property is absent.
   */
  private final List<PredictionFactor> prescriptions;
  /**
   * The status is free text and is not checked here.
   */
  private final String status;

  @JsonCreator
  public PredictionResult(
      @JsonProperty("prediction") PredictionDetail prediction,
      @JsonProperty("prescriptions") List<PredictionFactor> prescriptions,
      @JsonProperty("status") String status) {
    this.prediction = prediction;
    this.prescriptions = prescriptions;
    this.status = status;
  }

  public PredictionDetail getPrediction() {
    return prediction;
  }

  public List<PredictionFactor> getPrescriptions() {
    return prescriptions;
  }

  public String getStatus() {
    return status;
  }
}
