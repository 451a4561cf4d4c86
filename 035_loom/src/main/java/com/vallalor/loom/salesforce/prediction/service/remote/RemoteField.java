package com.vallalor.loom.salesforce.prediction.service.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One field of a prediction model as the remote service describes it: its API name, label and
 * remote type name (e.g. "Text").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteField {
  private final String name;
  private final String label;
  private final String type;

  @JsonCreator
  public RemoteField(
      @JsonProperty("name") String name,
      @JsonProperty("label") String label,
      @JsonProperty("type") String type) {
    this.name = name;
    this.label = label;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public String getType() {
    return type;
  }
}
