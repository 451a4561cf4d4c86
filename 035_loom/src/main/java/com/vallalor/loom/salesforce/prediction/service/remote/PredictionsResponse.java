/*
 * Jackson wrapper that reads the "predictions" array into PredictionResult objects, one for each
 * set of inputs.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionResult;

import java.util.List;

public class PredictionsResponse {
  /**
   * This is held as bound, so it is null when the property is absent.
   */
  private final List<PredictionResult> predictions;

  @JsonCreator
  public PredictionsResponse(@JsonProperty("predictions") List<PredictionResult> predictions) {
    this.predictions = predictions;
  }

  public List<PredictionResult> getPredictions() {
    return predictions;
  }
}
