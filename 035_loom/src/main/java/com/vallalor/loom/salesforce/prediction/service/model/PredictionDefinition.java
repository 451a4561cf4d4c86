/*
 * Immutable holder for one prediction definition: the constructor stores its ten arguments as
 * given, and each getter returns one of them unchanged. Nothing here validates, parses or defaults
 * any value.
 */
package com.vallalor.loom.salesforce.prediction.service.model;

public class PredictionDefinition {
  private final String id;
  private final String name;
  private final String label;
  /**
   * The three outcome values are kept flat here, while RemotePredictionDefinition nests the same
   * kind of data in a RemoteOutcomeDefinition.
   */
  private final String outcomeGoal;
  private final String outcomeLabel;
  private final String outcomeName;
  private final int modelsCount;
  private final String predictionType;
  /**
   * Both dates stay as the raw strings supplied; no date parsing happens in this class.
   */
  private final String lastModified;
  private final String createdOn;

  /**
   * The arguments are positional and nine of the ten are String. Swapping two of them, such as
   * name and label or lastModified and createdOn, still compiles but stores the wrong values, and
   * null is accepted for every String.
   */
  public PredictionDefinition(String id,
      String name,
      String label,
      String outcomeGoal,
      String outcomeLabel,
      String outcomeName,
      int modelsCount,
      String predictionType,
      String lastModified,
      String createdOn) {
    this.id = id;
    this.name = name;
    this.label = label;
    this.outcomeGoal = outcomeGoal;
    this.outcomeLabel = outcomeLabel;
    this.outcomeName = outcomeName;
    this.modelsCount = modelsCount;
    this.predictionType = predictionType;
    this.lastModified = lastModified;
    this.createdOn = createdOn;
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

  public String getOutcomeGoal() {
    return outcomeGoal;
  }

  public String getOutcomeLabel() {
    return outcomeLabel;
  }

  public String getOutcomeName() {
    return outcomeName;
  }

  public int getModelsCount() {
    return modelsCount;
  }

  public String getPredictionType() {
    return predictionType;
  }

  public String getLastModified() {
    return lastModified;
  }

  public String getCreatedOn() {
    return createdOn;
  }
}
