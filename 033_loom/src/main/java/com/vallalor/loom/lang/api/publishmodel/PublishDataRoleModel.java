/*
 * Describes a data role publish request as a special kind of extract publish. The constructor
 * builds the data source name by putting a fixed prefix in front of the role name, and passes
 * everything else to PublishExtractModel along with an empty data source info map. The role's own
 * name, description, field name and datatype are also kept, so callers can read the values without
 * the prefix. Equality adds the role name and description to the parent's checks.
 */
package com.vallalor.loom.lang.api.publishmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Objects;

public class PublishDataRoleModel extends PublishExtractModel {
  /**
   * Every data role name gets this prefix to form the data source name passed to the parent, so
   * getDatasourceName never returns the same string as getDataRoleName.
   */
  private static String HIDDEN_DATASOURCE_PREFIX =
      "DataRole-9B110D27BCD548F6BB33FA84621170CC-";

  @JsonProperty("dataRoleName")
  private final String dataRoleName;

  @JsonProperty("dataRoleDescription")
  private final String dataRoleDescription;

  private final String fieldName;

  private final String datatype;

  public PublishDataRoleModel(
      @JsonProperty("projectLuid") String projectLuid,
      @JsonProperty("projectName") String projectName,
      @JsonProperty("dataRoleName") String dataRoleName,
      @JsonProperty("dataRoleDescription") String dataRoleDescription,
      @JsonProperty("fieldName") String fieldName,
      @JsonProperty("datatype") String datatype,
      @JsonProperty("extractFilePath") String extractFilePath,
      @JsonProperty("tdsFilePath") String tdsFilePath,
      @JsonProperty("useHyperExtract") boolean useHyperExtract,
      @JsonProperty("outputIsAppend") boolean outputIsAppend) {
    // Set the data source name to the data role name plus hidden prefix.
    super(
        projectLuid,
        projectName,
        HIDDEN_DATASOURCE_PREFIX + dataRoleName,
        dataRoleDescription,
        extractFilePath,
        tdsFilePath,
        Collections.emptyMap(),
        useHyperExtract,
        outputIsAppend);
    this.dataRoleName = dataRoleName;
    this.dataRoleDescription = dataRoleDescription;
    this.fieldName = fieldName;
    this.datatype = datatype;
  }

  public String getDataRoleName() {
    return dataRoleName;
  }

  public String getDataRoleDescription() {
    return dataRoleDescription;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getDatatype() {
    return datatype;
  }

  @Override
  public boolean equals(Object object) {
    // Field name and datatype are not compared, so two role models that differ only in those are
    // equal; hashCode is inherited from PublishModel.
    if (object instanceof PublishDataRoleModel) {
      PublishDataRoleModel publishDataRoleModel = (PublishDataRoleModel) object;
      return super.equals(object)
          && Objects.equals(dataRoleName, publishDataRoleModel.dataRoleName)
          && Objects.equals(dataRoleDescription, publishDataRoleModel.dataRoleDescription);
    }
    return false;
  }
}
