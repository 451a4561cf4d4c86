/*
 * Immutable pair that Jackson builds through the annotated constructor. Unknown JSON properties
 * are ignored rather than failing deserialization, and an absent property leaves its field null.
 */
package com.vallalor.loom.salesforce.prediction.service.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A column and its value that a prediction factor applies to, e.g. (Region, West).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictionField {
  private final String columnName;
  private final String columnValue;

  @JsonCreator
  public PredictionField(
      @JsonProperty("columnName") String columnName,
      @JsonProperty("columnValue") String columnValue) {
    this.columnName = columnName;
    this.columnValue = columnValue;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getColumnValue() {
    return columnValue;
  }
}
