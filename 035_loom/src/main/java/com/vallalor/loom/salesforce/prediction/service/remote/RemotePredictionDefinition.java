/*
 * Jackson view of one entry in a prediction definitions response. It holds identity and labels, a
 * nested outcome, the active model count, the prediction type, and the two dates as raw strings.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RemotePredictionDefinition {
  private final String id;
  private final String name;
  private final String label;
  /**
   * The outcome stays nested as a RemoteOutcomeDefinition and is null if the property is absent.
   */
  private final RemoteOutcomeDefinition outcome;
  /**
   * This is a primitive int, so under Jackson's default settings a missing or null value becomes 0
   * rather than null.
   */
  private final int countOfActiveModels;
  private final String predictionType;
  /**
   * Both dates are kept as the strings received and are not parsed.
   */
  private final String lastModifiedDate;
  private final String createdDate;

  public RemotePredictionDefinition(
      @JsonProperty("id") String id,
      @JsonProperty("name")String name,
      @JsonProperty("label") String label,
      @JsonProperty("outcome") RemoteOutcomeDefinition outcome,
      @JsonProperty("countOfActiveModels") int countOfActiveModels,
      @JsonProperty("predictionType") String predictionType,
      @JsonProperty("lastModifiedDate") String lastModifiedDate,
      @JsonProperty("createdDate") String createdDate) {
    this.id = id;
    this.name = name;
    this.label = label;
    this.outcome = outcome;
    this.countOfActiveModels = countOfActiveModels;
    this.predictionType = predictionType;
    this.lastModifiedDate = lastModifiedDate;
    this.createdDate = createdDate;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public RemoteOutcomeDefinition getOutcome() {
    return outcome;
  }

  public int getCountOfActiveModels() {
    return countOfActiveModels;
  }

  public String getPredictionType() {
    return predictionType;
  }

  public String getLastModifiedDate() {
    return lastModifiedDate;
  }

  public String getCreatedDate() {
    return createdDate;
  }
}
