package com.vallalor.loom.lang.api.publishmodel.crma;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyRequestModel;

/**
 * The request body that creates the external data object of an Analytics upload: the file format,
 * the dataset (alias) and its folder (container), the operation and action, and the encoded
 * metadata JSON. A mutable bean like {@link InsightsExternalDataPartModel}; JSON keys are capitalized.
 */
public final class InsightsExternalDataModel extends PublishToThirdPartyRequestModel {

  @JsonProperty(value = "Format")
  private String format;

  @JsonProperty(value = "EdgemartAlias")
  private String edgemartAlias;

  @JsonProperty(value = "EdgemartContainer")
  private String edgemartContainer;

  @JsonProperty(value = "Operation")
  private String operation;

  @JsonProperty(value = "Action")
  private String action;

  @JsonProperty(value = "MetadataJson")
  private String metadataJson;

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public String getEdgemartAlias() {
    return edgemartAlias;
  }

  public void setEdgemartAlias(String edgemartAlias) {
    this.edgemartAlias = edgemartAlias;
  }

  public String getEdgemartContainer() {
    return edgemartContainer;
  }

  public void setEdgemartContainer(String edgemartContainer) {
    this.edgemartContainer = edgemartContainer;
  }

  public String getOperation() {
    return operation;
  }

  public void setOperation(String operation) {
    this.operation = operation;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getMetadataJson() {
    return metadataJson;
  }

  public void setMetadataJson(String metadataJson) {
    this.metadataJson = metadataJson;
  }
}
