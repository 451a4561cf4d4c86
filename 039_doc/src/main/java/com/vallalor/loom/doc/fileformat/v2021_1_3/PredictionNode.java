/*
 * Holds the prediction settings for a node nested under a prediction super node. The settings are
 * set by the JSON creator and can be replaced later through the setter.
 */
package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

/**
 * Represents a nested flow under a prediction super node
 */
public class PredictionNode extends TransformNode {

  @JsonProperty("predictionSettings")
  private PredictionSettings predictionSettings;

  @JsonCreator
  public PredictionNode(
      @JsonProperty("predictionSettings") PredictionSettings predictionSettings
  ) {
    this.predictionSettings = predictionSettings;
  }

  public PredictionSettings getPredictionSettings() {
    return this.predictionSettings;
  }

  public void setPredictionSettings(PredictionSettings predictionSettings) {
    this.predictionSettings = predictionSettings;
  }
}
