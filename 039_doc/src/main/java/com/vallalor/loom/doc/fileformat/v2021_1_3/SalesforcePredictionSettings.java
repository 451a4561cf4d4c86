/*
 * Holds immutable prediction settings: definition, outcome name, top predictor and improvement
 * counts, field mappings and connection id. All of them are set once by the JSON creator and read
 * through getters.
 */
package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class SalesforcePredictionSettings extends PredictionSettings {

  /**
   * Serves as the type name in PredictionSettings' subtype list. Changing it changes the id that
   * JSON documents must carry.
   */
  public static final String SALESFORCE_PREDICTION_TYPE = "smartdatadiscovery";

  /**
   * Every field is final and has no setter. However, the field-mapping map is kept as passed in
   * and is not copied.
   */
  @JsonProperty("predictionDefinition")
  private final String predictionDefinition;
  @JsonProperty("outcomeName")
  private final String outcomeName;
  /**
   * The counts are boxed Integers, so a property missing from the JSON is read as null rather than
   * 0.
   */
  @JsonProperty("topPredictors")
  private final Integer topPredictors;
  @JsonProperty("topImprovements")
  private final Integer topImprovements;
  @JsonProperty("fieldMappings")
  private final Map<String, SalesforceField> fieldMappings;
  @JsonProperty("connectionId")
  private final String connectionId;

  /**
   * The argument order does not follow the field order, because the JSON property names bind each
   * value.
   */
  @JsonCreator
  public SalesforcePredictionSettings(
      @JsonProperty("predictionDefinition") String predictionDefinition,
      @JsonProperty("outcomeName") String outcomeName,
      @JsonProperty("topPredictors") Integer topPredictors,
      @JsonProperty("topImprovements") Integer topImprovements,
      @JsonProperty("connectionId") String connectionId,
      @JsonProperty("fieldMappings") Map<String, SalesforceField> fieldMappings
  ) {
    this.predictionDefinition = predictionDefinition;
    this.outcomeName = outcomeName;
    this.topPredictors = topPredictors;
    this.topImprovements = topImprovements;
    this.connectionId = connectionId;
    this.fieldMappings = fieldMappings;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getPredictionDefinition() {
    return predictionDefinition;
  }

  public Integer getTopPredictors() {
    return topPredictors;
  }

  public String getOutcomeName() {
    return outcomeName;
  }

  public Integer getTopImprovements() {
    return topImprovements;
  }

  public Map<String, SalesforceField> getFieldMappings() {
    return fieldMappings;
  }
}
