/*
 * Contract for resolving credentials for a connection key within a flow edit session.
 * getCurrentIdentity is derived from getCurrentCredentials, so it throws whatever that method
 * throws when no credentials resolve.
 */
package com.vallalor.loom.salesforce.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceCredentials;
import com.vallalor.loom.salesforce.security.model.SalesforceIdentity;

public interface SalesforceCredentialsProvider {
  default SalesforceIdentity getCurrentIdentity(SalesforceConnectionKey key, FlowEditSession flowEditSession) {
    return getCurrentCredentials(key, flowEditSession).getIdentity();
  }

  SalesforceCredentials getCurrentCredentials(SalesforceConnectionKey key, FlowEditSession flowEditSession);

  boolean isSignedIn(SalesforceConnectionKey key, FlowEditSession flowEditSession);
}
