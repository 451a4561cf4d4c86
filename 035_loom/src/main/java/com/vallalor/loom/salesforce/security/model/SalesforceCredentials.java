/*
 * Pairs a Salesforce identity with its access token; both final fields are set only by the
 * constructor, which does no validation.
 */
package com.vallalor.loom.salesforce.security.model;

public class SalesforceCredentials {
  private final SalesforceIdentity identity;
  private final String accessToken;

  public SalesforceCredentials(SalesforceIdentity identity, String accessToken) {
    this.identity = identity;
    this.accessToken = accessToken;
  }

  public SalesforceIdentity getIdentity() {
    return identity;
  }

  public String getAccessToken() {
    return accessToken;
  }
}
