/*
 * Holds the settings that every publish request shares: the target project id and name, the paths
 * of the extract and the .tds file, and two flags, one for Hyper extracts and one for append
 * output. Subclasses pass these values through the constructor and add their own data. Jackson
 * writes the concrete class into a publishModelType property, so a PublishModel can be read back
 * as the right subclass.
 */
package com.vallalor.loom.lang.api.publishmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * MINIMAL_CLASS stores the class name relative to this package, so a PublishExtractModel is tagged
 * with publishModelType ".PublishExtractModel", and the reader uses that tag to choose the
 * subclass.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.MINIMAL_CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "publishModelType")
@Immutable
public abstract class PublishModel {
  @JsonProperty("projectLuid")
  private final String projectLuid;

  @JsonProperty("projectName")
  private final String projectName;

  @JsonProperty("extractFilePath")
  private final String extractFilePath;

  @JsonProperty("tdsFilePath")
  private final String tdsFilePath;

  @JsonProperty("useHyperExtract")
  private final boolean useHyperExtract;

  @JsonProperty("outputIsAppend")
  private final boolean outputIsAppend;

  public PublishModel(
      String projectLuid,
      String projectName,
      String extractFilePath,
      String tdsFilePath,
      boolean useHyperExtract,
      boolean outputIsAppend) {
    this.projectLuid = projectLuid;
    this.projectName = projectName;
    this.extractFilePath = extractFilePath;
    this.tdsFilePath = tdsFilePath;
    this.useHyperExtract = useHyperExtract;
    this.outputIsAppend = outputIsAppend;
  }

  public String getProjectLuid() {
    return projectLuid;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getTdsFilePath() {
    return tdsFilePath;
  }

  public String getExtractFilePath() {
    return extractFilePath;
  }

  public boolean isUseHyperExtract() {
    return useHyperExtract;
  }

  public boolean outputIsAppend() {
    return outputIsAppend;
  }

  @Override
  public boolean equals(Object object) {
    // Any PublishModel subclass passes this check, and subclasses narrow it by testing their own
    // type first. All six fields are compared, and a null matches a null through Objects.equals.
    if (object instanceof PublishModel) {
      PublishModel publishModel = (PublishModel) object;
      return Objects.equals(projectLuid, publishModel.projectLuid)
          && Objects.equals(projectName, publishModel.projectName)
          && Objects.equals(extractFilePath, publishModel.extractFilePath)
          && Objects.equals(tdsFilePath, publishModel.tdsFilePath)
          && useHyperExtract == publishModel.useHyperExtract
          && outputIsAppend == publishModel.outputIsAppend;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        projectLuid, projectName, extractFilePath, tdsFilePath, useHyperExtract, outputIsAppend);
  }
}
