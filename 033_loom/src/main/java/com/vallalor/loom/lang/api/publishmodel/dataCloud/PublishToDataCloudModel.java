/*
 * Carries what is needed to publish to Data Cloud: an access token, a connection id, the instance
 * URL, the user, the connector and object names, and a local temporary file path. Values come from
 * the constructor and are read through getters. Only the instance URL can be replaced later,
 * through setIngestionApiInstanceUrl. For JSON, the type is recorded in its parent's
 * publishToThirdPartyServerModelType property.
 */
package com.vallalor.loom.lang.api.publishmodel.dataCloud;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyServerModel;

import javax.annotation.concurrent.Immutable;

@Immutable
public class PublishToDataCloudModel extends PublishToThirdPartyServerModel {

  @JsonProperty("dataCloudAccessToken")
  private final String dataCloudAccessToken;

  @JsonProperty("connectionId")
  private final String connectionId;

  /**
   * Not final because setIngestionApiInstanceUrl overwrites it, and getInstanceUrl returns
   * whatever value was set last.
   */
  @JsonProperty("instanceUrl")
  private String instanceUrl;

  @JsonProperty("userName")
  private final String userName;

  @JsonProperty("connectorName")
  private final String connectorName;

  /**
   * Written under the JSON key objectsName, not objectName.
   */
  @JsonProperty("objectsName")
  private final String objectName;

  @JsonProperty("localTempFilePath")
  private final String localTempFilePath;

  public PublishToDataCloudModel(
      String dataCloudAccessToken,
      String connectionId,
      String instanceUrl,
      String userName,
      String connectorName,
      String objectName,
      String localTempFilePath) {
    this.dataCloudAccessToken = dataCloudAccessToken;
    this.connectionId = connectionId;
    this.instanceUrl = instanceUrl;
    this.userName = userName;
    this.connectorName = connectorName;
    this.objectName = objectName;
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

  public String getConnectorName() {
    return connectorName;
  }

  public String getObjectName() {
    return objectName;
  }

  public String getLocalTempFilePath() {
    return localTempFilePath;
  }

  public String getDataCloudAccessToken() {
    return dataCloudAccessToken;
  }

  public void setIngestionApiInstanceUrl(String instanceUrl) {
    this.instanceUrl = instanceUrl;
  }
}
