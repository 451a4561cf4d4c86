/*
 * Bundles what a Data Cloud operation needs: an access token, connection id, instance URL, user
 * name, connector name, object name and the FlowEditSession. Every field is final and set only by
 * the constructor, so an instance never changes after it is built. The getters hand back the
 * stored references.
 */
package com.vallalor.loom.dataCloud.models;

import com.vallalor.loom.common.FlowEditSession;

public class DataCloudData
{
  final private String dataCloudAccessToken;
  final private String connectionId;
  final private String instanceUrl;
  final private String userName;
  final private String connectorName;
  final private String objectName;
  final private FlowEditSession flowEditSession;


  /**
   * Assigns every argument unchecked, so a null passed here is returned as null later by the
   * matching getter.
   */
  public DataCloudData(String dataCloudAccessToken,
      String connectionId,
      String instanceUrl,
      String userName,
      String connectorName,
      String objectName,
      FlowEditSession flowEditSession) {
    this.dataCloudAccessToken = dataCloudAccessToken;
    this.connectionId = connectionId;
    this.instanceUrl = instanceUrl;
    this.userName = userName;
    this.connectorName = connectorName;
    this.objectName = objectName;
    this.flowEditSession = flowEditSession;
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

  public String getConnectorName()
  {
    return connectorName;
  }

  /**
   * Returns objectName, the value of the sixth constructor argument.
   */
  public String getObjectNameName()
  {
    return objectName;
  }

  public FlowEditSession getFlowEditSession() {
    return flowEditSession;
  }

  public String getDataCloudAccessToken() {
    return dataCloudAccessToken;
  }

}
