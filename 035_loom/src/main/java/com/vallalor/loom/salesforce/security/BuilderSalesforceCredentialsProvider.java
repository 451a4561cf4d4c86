/*
 * Resolves credentials through the native API with the "desktop" OAuth client, and builds the
 * identity from the connection's username and server attributes.
 */
package com.vallalor.loom.salesforce.security;

import com.vallalor.loom.salesforce.security.model.SalesforceIdentity;

import java.util.Map;

public class BuilderSalesforceCredentialsProvider
    extends NativeApiSalesforceCredentialsProvider {

  public BuilderSalesforceCredentialsProvider() {
    super("desktop");
  }

  @Override
  protected SalesforceIdentity getIdentity(Map<String, String> attributes) {
    return new SalesforceIdentity(attributes.get(Attributes.USERNAME_ATTRIBUTE), attributes.get(Attributes.SERVER_ATTRIBUTE));
  }
}
