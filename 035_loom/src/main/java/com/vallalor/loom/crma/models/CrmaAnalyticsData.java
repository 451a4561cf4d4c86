/*
 * Holds the CRM Analytics connection and target details for one request: connection id, access
 * token, instance URL, user name, folder name, dataset name and the current FlowEditSession. The
 * interface's isExistingDataset takes one of these as its only input. Each value is set once in
 * the constructor and only read back through getters, since the class has no setters.
 */
package com.vallalor.loom.crma.models;

import com.vallalor.loom.common.FlowEditSession;

public class CrmaAnalyticsData {

  private String connectionId;
  private String accessToken;
  private String instanceUrl;
  private String userName;
  private String folderName;
  private String dataSetName;
  private FlowEditSession flowEditSession;

  /**
   * Stores each argument exactly as passed, with no null or empty checks, so any validation has to
   * happen before construction.
   */
  public CrmaAnalyticsData(String connectionId,
      String accessToken,
      String instanceUrl,
      String userName,
      String folderName,
      String dataSetName,
      FlowEditSession flowEditSession) {
    this.connectionId = connectionId;
    this.accessToken = accessToken;
    this.instanceUrl = instanceUrl;
    this.userName = userName;
    this.folderName = folderName;
    this.dataSetName = dataSetName;
    this.flowEditSession = flowEditSession;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getInstanceUrl() {
    return instanceUrl;
  }

  public String getUserName() {
    return userName;
  }

  public String getFolderName()
  {
    return folderName;
  }

  public String getDataSetName()
  {
    return dataSetName;
  }

  /**
   * Returns the session object handed to the constructor itself, so changes made through it are
   * seen by every holder of that session.
   */
  public FlowEditSession getFlowEditSession() {
    return flowEditSession;
  }
}
