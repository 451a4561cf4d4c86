/*
 * Resolves credentials through the native API with the "server-custom" OAuth client. Unlike
 * BuilderSalesforceCredentialsProvider, the identity's second value comes from the instance URL
 * attribute rather than the server attribute.
 */
package com.vallalor.loom.salesforce.security;

import com.vallalor.loom.salesforce.security.model.SalesforceIdentity;

import java.util.Map;

public class FlowProcessorSalesforceCredentialsProvider extends NativeApiSalesforceCredentialsProvider {

  public FlowProcessorSalesforceCredentialsProvider() {
    super("server-custom");
  }

  @Override
  protected SalesforceIdentity getIdentity(Map<String, String> attributes) {
    return new SalesforceIdentity(attributes.get(Attributes.USERNAME_ATTRIBUTE), attributes.get(Attributes.INSTANCE_URL_ATTRIBUTE));
  }
}
