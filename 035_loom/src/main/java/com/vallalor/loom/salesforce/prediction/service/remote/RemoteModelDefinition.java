/*
 * Jackson wrapper for a model definition that exposes only the nested "predictionProperty" object,
 * whose single value is the algorithm type.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteModelDefinition {
  private final RemoteModelPredictionDetails predictionProperty;

  @JsonCreator
  public RemoteModelDefinition(
      @JsonProperty("predictionProperty")
      RemoteModelPredictionDetails predictionProperty) {
    // This calls Object's constructor, which would run implicitly anyway.
    super();
    this.predictionProperty = predictionProperty;
  }

  public RemoteModelPredictionDetails getPredictionProperty() {
    return predictionProperty;
  }
}
