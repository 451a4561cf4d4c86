/*
 * Immutable pair of a user name and the instance URL it belongs to, both stored unchecked by the
 * constructor.
 */
package com.vallalor.loom.salesforce.security.model;

public class SalesforceIdentity {
  private final String userName;
  private final String instanceUrl;

  public SalesforceIdentity(String userName, String instanceUrl) {
    this.userName = userName;
    this.instanceUrl = instanceUrl;
  }

  public String getUserName() {
    return userName;
  }

  public String getInstanceUrl() {
    return instanceUrl;
  }
}
