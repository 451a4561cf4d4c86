/*
 * Jackson wrapper that reads a response's "models" array into RemoteModel objects and keeps the
 * list exactly as bound.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ModelsResponse {
  /**
   * This is null if the JSON has no "models" property.
   */
  private final List<RemoteModel> models;

  @JsonCreator
  public ModelsResponse(@JsonProperty("models") List<RemoteModel> models) {
    this.models = models;
  }

  public List<RemoteModel> getModels() {
    return models;
  }
}
