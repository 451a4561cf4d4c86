/*
 * Output node carrying the settings to publish a data role: project, role name and description,
 * server URL, column name and field id, each a StringParameter. Jackson binds the package-private
 * fields under their own names through the bare JsonProperty marks, and each setter returns this
 * for chaining. equals and hashCode both fold in the OutputNode parent's result, so objects that
 * are equal also hash alike.
 */
package com.vallalor.loom.doc.fileformat.v2019_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

public class PublishDataRole extends OutputNode {
  @JsonProperty
  StringParameter projectName;
  @JsonProperty
  StringParameter dataRoleName;
  @JsonProperty
  StringParameter dataRoleDescription;
  @JsonProperty
  StringParameter serverUrl;
  @JsonProperty
  StringParameter columnName;
  @JsonProperty
  StringParameter fieldId;

  public StringParameter getProjectName() {
    return projectName;
  }

  public PublishDataRole setProjectName(StringParameter projectName) {
    this.projectName = projectName;
    return this;
  }

  public StringParameter getDataRoleName() {
    return dataRoleName;
  }

  public PublishDataRole setDataRoleName(StringParameter dataRoleName) {
    this.dataRoleName = dataRoleName;
    return this;
  }

  public StringParameter getDataRoleDescription() {
    return dataRoleDescription;
  }

  public PublishDataRole setDataRoleDescription(StringParameter dataRoleDescription) {
    this.dataRoleDescription = dataRoleDescription;
    return this;
  }

  public StringParameter getServerUrl() {
    return serverUrl;
  }

  public PublishDataRole setServerUrl(StringParameter serverUrl) {
    this.serverUrl = serverUrl;
    return this;
  }

  public StringParameter getColumnName() {
    return columnName;
  }

  public PublishDataRole setColumnName(StringParameter columnName) {
    this.columnName = columnName;
    return this;
  }

  public StringParameter getFieldId() { return fieldId; }

  public PublishDataRole setFieldId(StringParameter fieldId) {
    this.fieldId = fieldId;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof lets a subclass instance pass this test; the parent equals and then all six
    // fields must also match.
    if (!(obj instanceof PublishDataRole)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    PublishDataRole that = (PublishDataRole) obj;
    return Objects.equals(projectName, that.projectName)
        && Objects.equals(dataRoleName, that.dataRoleName)
        && Objects.equals(dataRoleDescription, that.dataRoleDescription)
        && Objects.equals(serverUrl, that.serverUrl)
        && Objects.equals(columnName, that.columnName)
        && Objects.equals(fieldId, that.fieldId);
  }

  @Override
  public int hashCode() {
    // Objects.hash takes super.hashCode() first and then the six fields in declaration order, so a
    // change to any field changes the input; objects equal in the parent and all fields yield the
    // same number.
    return Objects.hash(super.hashCode(), projectName, dataRoleName, dataRoleDescription, serverUrl, columnName, fieldId);
  }
}
