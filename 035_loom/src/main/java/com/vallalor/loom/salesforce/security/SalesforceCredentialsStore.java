/*
 * Adds interactive sign-in, its cancellation, and sign-out to the credentials provider contract.
 */
package com.vallalor.loom.salesforce.security;

import com.vallalor.loom.common.FlowEditSession;

@Deprecated
public interface SalesforceCredentialsStore extends SalesforceCredentialsProvider {
  void signIn(FlowEditSession flowEditSession);

  void cancelSignIn(FlowEditSession flowEditSession);

  void signOut();
}
