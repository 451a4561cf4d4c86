/*
 * Adds a data source identity (a name, a description and a string map of extra info) to the shared
 * project and file settings in PublishModel. Jackson builds instances through the annotated
 * constructor, which passes the common values up and stores the three data source values as given.
 * Equality extends the parent check with the name and description.
 */
package com.vallalor.loom.lang.api.publishmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class PublishExtractModel extends PublishModel {
  @JsonProperty("datasourceName")
  private final String datasourceName;

  @JsonProperty("datasourceDescription")
  private final String datasourceDescription;

  @JsonProperty("datasourceInfo")
  private final Map<String, String> datasourceInfo;

  @JsonCreator
  public PublishExtractModel(
      @JsonProperty("projectLuid") String projectLuid,
      @JsonProperty("projectName") String projectName,
      @JsonProperty("datasourceName") String datasourceName,
      @JsonProperty("datasourceDescription") String datasourceDescription,
      @JsonProperty("extractFilePath") String extractFilePath,
      @JsonProperty("tdsFilePath") String tdsFilePath,
      @JsonProperty("datasourceInfo") Map<String, String> datasourceInfo,
      @JsonProperty("useHyperExtract") boolean useHyperExtract,
      @JsonProperty("outputIsAppend") boolean outputIsAppend) {
    super(projectLuid, projectName, extractFilePath, tdsFilePath, useHyperExtract, outputIsAppend);
    // The map reference is stored as supplied, and a null map stays null.
    this.datasourceInfo = datasourceInfo;
    this.datasourceName = datasourceName;
    this.datasourceDescription = datasourceDescription;
  }

  public String getDatasourceName() {
    return datasourceName;
  }

  public String getDatasourceDescription() {
    return datasourceDescription;
  }

  public Map<String, String> getDatasourceInfo() {
    return datasourceInfo;
  }

  @Override
  public boolean equals(Object object) {
    // datasourceInfo is not part of equality, and hashCode is inherited, so the hash covers only
    // the PublishModel fields.
    if (object instanceof PublishExtractModel) {
      PublishExtractModel publishExtractModel = (PublishExtractModel) object;
      return super.equals(object)
          && Objects.equals(datasourceName, publishExtractModel.datasourceName)
          && Objects.equals(
              datasourceDescription, publishExtractModel.datasourceDescription);
    }
    return false;
  }
}
