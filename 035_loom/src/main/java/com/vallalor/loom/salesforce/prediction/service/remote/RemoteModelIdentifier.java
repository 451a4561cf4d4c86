/*
 * Jackson wrapper holding the "id" string that identifies a model inside RemoteModel.
 */
package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteModelIdentifier {
  private final String id;

  @JsonCreator
  public RemoteModelIdentifier(@JsonProperty("id") String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
