/*
 * Prediction request that names a prediction definition, lists column names, carries the input
 * rows as a DataSet and attaches optional PredictionSettings.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionSettings;

import java.util.List;

public class PredictionRequest {
  private final String predictionDefinition;

  /**
   * Column names are held separately from the rows, and nothing here checks that their count or
   * order matches the DataSet.
   */
  private final List<String> columnNames;

  private final DataSet rows;

  private final PredictionSettings settings;

  public PredictionRequest(String predictionDefinition,
      List<String> columnNames,
      DataSet rows,
      PredictionSettings settings) {
    this.predictionDefinition = predictionDefinition;
    this.columnNames = columnNames;
    this.rows = rows;
    this.settings = settings;
  }
  /**
   * This is a constant rather than a field, so every request reports the type "RawData" whatever
   * its constructor arguments are.
   */
  public String getType() {
    return "RawData";
  }
  public String getPredictionDefinition() {
    return predictionDefinition;
  }

  public List<String> getColumnNames() {
    return columnNames;
  }

  public DataSet getRows() {
    return rows;
  }

  public PredictionSettings getSettings() {
    return settings;
  }
}
