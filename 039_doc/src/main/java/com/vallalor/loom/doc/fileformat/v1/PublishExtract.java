/*
 * Output node holding what publishing an extract needs: a project name, an optional projectLuid, a
 * data source name and description, and a server URL. Setters can be chained, and the node reports
 * that it needs a server connection. Equality adds these five fields to OutputNode's.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

import javax.annotation.Nullable;

public class PublishExtract extends OutputNode {

  /**
   * A bare JsonProperty uses the field name as the JSON key; the fields are package-private.
   */
  @JsonProperty
  StringParameter projectName;

  /**
   * Marked Nullable, so callers must allow null here.
   */
  @Nullable
  @JsonProperty
  StringParameter projectLuid;

  @JsonProperty
  StringParameter datasourceName;

  @JsonProperty
  StringParameter datasourceDescription;

  @JsonProperty
  StringParameter serverUrl;

  public StringParameter getProjectName() {
    return projectName;
  }

  public PublishExtract setProjectName(StringParameter projectName) {
    this.projectName = projectName;
    return this;
  }

  public StringParameter getProjectLuid() {
    return projectLuid;
  }

  public PublishExtract setProjectLuid(StringParameter projectLuid) {
    this.projectLuid = projectLuid;
    return this;
  }

  public StringParameter getDatasourceName() {
    return datasourceName;
  }

  public PublishExtract setDatasourceName(StringParameter datasourceName) {
    this.datasourceName = datasourceName;
    return this;
  }

  public StringParameter getDatasourceDescription() {
    return datasourceDescription;
  }

  public PublishExtract setDatasourceDescription(StringParameter datasourceDescription) {
    this.datasourceDescription = datasourceDescription;
    return this;
  }

  public StringParameter getServerUrl() {
    return serverUrl;
  }

  public PublishExtract setServerUrl(StringParameter serverUrl) {
    this.serverUrl = serverUrl;
    return this;
  }

  @Override
  public boolean needsServerConnection() {
    // Fixed at true for every instance, whatever its fields hold.
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PublishExtract)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    PublishExtract that = (PublishExtract) obj;
    return Objects.equals(this.projectName, that.projectName) &&
            Objects.equals(this.projectLuid, that.projectLuid) &&
            Objects.equals(this.datasourceName, that.datasourceName) &&
            Objects.equals(this.datasourceDescription, that.datasourceDescription) &&
            Objects.equals(this.serverUrl, that.serverUrl);
  }

  @Override
  public int hashCode() {
    // projectLuid is left out of the hash; since equals still compares it, objects equal by equals
    // hash alike, and ones that differ only there just share a hash.
    return Objects.hash(super.hashCode(), this.projectName, this.datasourceName, this.datasourceDescription, this.serverUrl);
  }
}
