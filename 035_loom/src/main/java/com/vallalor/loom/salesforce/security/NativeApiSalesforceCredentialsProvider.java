/*
 * Resolves Salesforce credentials per connection by asking the native API for the latest access
 * token, and keeps no sign-in state of its own. Subclasses set the OAuth client name through the
 * constructor and decide how the identity is built from the connection attributes. isSignedIn and
 * getCurrentCredentials both call fetchCredentialsInternal, which returns null on missing
 * attributes, a blank token or any exception.
 */
package com.vallalor.loom.salesforce.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionNotFoundException;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceCredentials;
import com.vallalor.loom.salesforce.security.model.SalesforceIdentity;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NativeApiSalesforceCredentialsProvider implements SalesforceCredentialsProvider {
  private final Logger log =
      LoggerFactory.getLogger(NativeApiSalesforceCredentialsProvider.class);

  /**
   * Passed unchanged to getLatestAccessToken, for example "desktop" or "server-custom" from the
   * subclasses.
   */
  private final String oAuthClient;

  public NativeApiSalesforceCredentialsProvider(String oAuthClient) {
    this.oAuthClient = oAuthClient;
  }

  @Override
  public synchronized boolean isSignedIn(SalesforceConnectionKey key, FlowEditSession flowEditSession) {
    // If an access token can be resolved for this connection, assume it's still valid.
    return fetchCredentialsInternal(key, flowEditSession) != null;
  }

  @Override
  public synchronized SalesforceCredentials getCurrentCredentials(SalesforceConnectionKey key, FlowEditSession flowEditSession) {
    SalesforceCredentials credentials = fetchCredentialsInternal(key, flowEditSession);

    if (credentials == null) {
      throw new SalesforcePredictionNotFoundException();
    }

    return credentials;
  }

  /**
   * Called only after a non-blank token is obtained, with the same attribute map the key was built
   * from.
   */
  protected abstract SalesforceIdentity getIdentity(Map<String, String> attributes);

  private SalesforceCredentials fetchCredentialsInternal(SalesforceConnectionKey key,
      FlowEditSession flowEditSession) {
    try {
      // Rejects keys that lack a server or username before any native call is made.
      InternalConnectionKey builderKey = new InternalConnectionKey(key.getConnectionAttributes());

      try {
        String result = NativeApiSingleton.getInstance().getLatestAccessToken(
            flowEditSession,
            builderKey.getClassName(),
            this.oAuthClient,
            builderKey.getUsername(),
            builderKey.getServer(),
            "");
        if (StringUtils.isBlank(result)) {
          log.info("Can't resolve access Token. Blank value is returned");
          return null;
        }
        // The token lookup used the server attribute, while the identity comes from the subclass
        // and may read other attributes.
        return new SalesforceCredentials(getIdentity(key.getConnectionAttributes()), result);
      } catch (MinervaRuntimeException ex) {
        log.info("Can't resolve access Token. Message: [{}]", ex.getMessage());
        return null;
      }
    } catch (Exception ex) {
      log.info("Can't resolve access Token", ex);
      return null;
    }
  }

  protected static class InternalConnectionKey {
    private final String username;
    private final String server;
    private final String className;

    public InternalConnectionKey(Map<String, String> attributes) {
      this.server = attributes.get(Attributes.SERVER_ATTRIBUTE);
      this.username = attributes.get(Attributes.USERNAME_ATTRIBUTE);
      this.className = attributes.get(Attributes.CLASS_NAME_ATTRIBUTE);
      // The class name is not validated and may be null or blank; only the server and username are
      // required.
      if (StringUtils.isAnyBlank(this.server, username)) {
        throw new SalesforcePredictionException("", "MissingConnection");
      }
    }

    public String getUsername() {
      return username;
    }

    public String getServer() {
      return server;
    }

    public String getClassName() {
      return className;
    }
  }
}
