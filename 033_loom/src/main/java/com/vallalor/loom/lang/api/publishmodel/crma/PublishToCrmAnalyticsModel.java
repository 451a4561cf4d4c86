/*
 * Carries what is needed to publish a dataset to CRM Analytics: an access token, a connection id,
 * the instance URL, the user, the target folder and dataset names, and a local temporary file
 * path. All values are set once in the constructor and are only read through getters. Because it
 * is a PublishToThirdPartyServerModel subclass, it is written with a
 * publishToThirdPartyServerModelType property, which under MINIMAL_CLASS holds
 * ".crma.PublishToCrmAnalyticsModel".
 */
package com.vallalor.loom.lang.api.publishmodel.crma;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyServerModel;

import javax.annotation.concurrent.Immutable;

@Immutable
public class PublishToCrmAnalyticsModel extends PublishToThirdPartyServerModel {

  /**
   * Serialized under accessToken along with the other fields, so the token is included in any JSON
   * this model is written to.
   */
  @JsonProperty("accessToken")
  private final String accessToken;

  @JsonProperty("connectionId")
  private final String connectionId;

  @JsonProperty("instanceUrl")
  private final String instanceUrl;

  @JsonProperty("userName")
  private final String userName;

  @JsonProperty("folderName")
  private final String folderName;

  @JsonProperty("datasetName")
  private final String datasetName;

  @JsonProperty("localTempFilePath")
  private final String localTempFilePath;

  public PublishToCrmAnalyticsModel(
      String accessToken,
      String connectionId,
      String instanceUrl,
      String userName,
      String folderName,
      String datasetName,
      String localTempFilePath) {
    this.accessToken = accessToken;
    this.connectionId = connectionId;
    this.instanceUrl = instanceUrl;
    this.userName = userName;
    this.folderName = folderName;
    this.datasetName = datasetName;
    this.localTempFilePath = localTempFilePath;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getInstanceUrl() {
    return instanceUrl;
  }

  public String getUserName() {
    return userName;
  }

  public String getDatasetName() {
    return datasetName;
  }

  public String getFolderName() {
    return folderName;
  }

  public String getLocalTempFilePath() {
    return localTempFilePath;
  }

  public String getAccessToken() {
    return accessToken;
  }
}
