/*
 * Jackson view of one model entry. It holds an identifier under "model", the actionable variables
 * as RemoteField values, and field mappings that each wrap one RemoteField under "modelField".
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RemoteModel {
  /**
   * Both lists carry RemoteField data, directly here and wrapped in RemoteFieldMapping below. A
   * property missing from the JSON leaves its field null.
   */
  private final List<RemoteField> actionableVariables;
  private final List<RemoteFieldMapping> fieldMappingList;
  private final RemoteModelIdentifier model;

  @JsonCreator
  public RemoteModel(
      @JsonProperty("actionableVariables") List<RemoteField> actionableVariables,
      @JsonProperty("fieldMappingList") List<RemoteFieldMapping> fieldMappingList,
      @JsonProperty("model") RemoteModelIdentifier model) {
    this.actionableVariables = actionableVariables;
    this.fieldMappingList = fieldMappingList;
    this.model = model;
  }

  public RemoteModelIdentifier getModel() {
    return model;
  }

  public List<RemoteField> getActionableVariables() {
    return actionableVariables;
  }

  public List<RemoteFieldMapping> getFieldMappingList() {
    return fieldMappingList;
  }
}
