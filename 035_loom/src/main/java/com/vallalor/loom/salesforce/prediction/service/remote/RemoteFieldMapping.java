/*
 * Jackson wrapper for one field mapping, which holds a single RemoteField read from the
 * "modelField" property.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteFieldMapping {
  private final RemoteField modelField;

  @JsonCreator
  public RemoteFieldMapping(@JsonProperty("modelField") RemoteField modelField) {
    this.modelField = modelField;
  }

  public RemoteField getModelField() {
    return modelField;
  }
}
