/*
 * Reads Salesforce credentials for a flow connection from a keychain lookup rather than from the
 * native API. Both public methods go through fetchCredentialsInternal. It asks the
 * KeychainProvider for the connection's attribute map, validates that map in ConnectionKey and
 * builds credentials from it. Any failure is logged and turned into null, so isSignedIn reports
 * false and getCurrentCredentials throws a not-found exception.
 */
package com.vallalor.loom.salesforce.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionNotFoundException;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceCredentials;
import com.vallalor.loom.salesforce.security.model.SalesforceIdentity;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowEditorSalesforceCredentialsProvider implements SalesforceCredentialsProvider {
  private final Logger log =
      LoggerFactory.getLogger(FlowEditorSalesforceCredentialsProvider.class);

  private final KeychainProvider keychainProvider;

  public FlowEditorSalesforceCredentialsProvider(KeychainProvider keychainProvider) {
    this.keychainProvider = keychainProvider;
  }

  @Override
  public synchronized boolean isSignedIn(SalesforceConnectionKey key, FlowEditSession flowEditSession) {
    // If we already have credentials stashed for this flow connection,
    // assume they're still valid.
    return fetchCredentialsInternal(key) != null;
  }

  @Override
  public synchronized SalesforceCredentials getCurrentCredentials(SalesforceConnectionKey key, FlowEditSession flowEditSession) {
    SalesforceCredentials credentials = fetchCredentialsInternal(key);

    if (credentials == null) {
      throw new SalesforcePredictionNotFoundException();
    }

    return credentials;
  }

  /**
   * Returns null instead of throwing on any exception, including the MissingConnection error that
   * ConnectionKey raises for a null or incomplete map.
   */
  private SalesforceCredentials fetchCredentialsInternal(SalesforceConnectionKey key) {
    try {
      Map<String, String> keychainAttributes = this.keychainProvider.getFlowConnectionKeychains(key.getConnectionId(), key.getConnectionAttributes());
      ConnectionKey connectionKey = new ConnectionKey(keychainAttributes);
      // The identity pairs the username with the instance URL, which ConnectionKey keeps in its
      // server field.
      return new SalesforceCredentials(new SalesforceIdentity(connectionKey.username, connectionKey.server), connectionKey.accessToken);
    } catch (Exception ex) {
      log.info("Can't resolve access Token", ex);
      return null;
    }
  }

  /**
   * Validated view of the keychain attributes. Construction fails unless the instance URL,
   * username and access token are all non-blank. The server field takes the instance URL
   * attribute, not the server attribute.
   */
  private static class ConnectionKey {
    private final String username;
    private final String server;
    private final String accessToken;

    public ConnectionKey(Map<String, String> attributes) {
      if (attributes == null) {
        throw new SalesforcePredictionException("server", "MissingConnection");
      }
      this.server = attributes.get(Attributes.INSTANCE_URL_ATTRIBUTE);
      this.username = attributes.get(Attributes.USERNAME_ATTRIBUTE);
      this.accessToken = attributes.get(Attributes.ACCESS_TOKEN_ATTRIBUTE);
      if (StringUtils.isAnyBlank(this.server, this.username, this.accessToken)) {
        throw new SalesforcePredictionException("server", "MissingConnection");
      }
    }
  }
}
