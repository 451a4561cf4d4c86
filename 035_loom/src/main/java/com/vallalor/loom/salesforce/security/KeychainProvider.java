/*
 * Looks up a flow connection's keychain attribute map by connection id and connection attributes.
 */
package com.vallalor.loom.salesforce.security;

import java.util.Map;

public interface KeychainProvider {
  Map<String, String> getFlowConnectionKeychains(String connectionId, Map<String, String> connectionAttributes);
}
