/*
 * Jackson wrapper that reads the "predictionDefinitions" array of a response into
 * RemotePredictionDefinition objects, one for each array entry.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PredictionDefinitionResponse {
  /**
   * The list is kept as bound and is null when the property is missing.
   */
  private final List<RemotePredictionDefinition> predictionDefinitions;

  @JsonCreator
  public PredictionDefinitionResponse(
      @JsonProperty("predictionDefinitions")
          List<RemotePredictionDefinition> predictionDefinitions) {
    this.predictionDefinitions = predictionDefinitions;
  }

  public List<RemotePredictionDefinition> getPredictionDefinitions() {
    return predictionDefinitions;
  }
}
