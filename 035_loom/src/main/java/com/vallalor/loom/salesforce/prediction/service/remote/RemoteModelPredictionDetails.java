/*
 * Jackson wrapper holding only the "algorithmType" string of a model's prediction property.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteModelPredictionDetails {
  /**
   * This is stored as free text, with no check against known types.
   */
  private final String algorithmType;

  @JsonCreator
  public RemoteModelPredictionDetails(
      @JsonProperty("algorithmType")
      String algorithmType) {
    super();
    this.algorithmType = algorithmType;
  }

  public String getAlgorithmType() {
    return algorithmType;
  }
}
