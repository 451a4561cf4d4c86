/*
 * Holds a connection id together with a map of string attributes for a Salesforce connection. The
 * constructor stores both references exactly as passed, with no copying or null checks.
 */
package com.vallalor.loom.salesforce.security.model;

import java.util.Collections;
import java.util.Map;

public class SalesforceConnectionKey {
  /**
   * Shared instance with the id "unused" and an empty, unmodifiable attribute map.
   */
  @Deprecated public static final SalesforceConnectionKey EMPTY
      = new SalesforceConnectionKey("unused", Collections.emptyMap());

  private final String connectionId;
  private final Map<String,String> connectionAttributes;

  public SalesforceConnectionKey(String connectionId, Map<String,String> connectionAttributes) {
    this.connectionId = connectionId;
    this.connectionAttributes = connectionAttributes;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public Map<String,String> getConnectionAttributes() {
    return connectionAttributes;
  }
}
