/*
 * Keeps one signed-in Salesforce identity in memory and gets access tokens for it from the native
 * API with the "desktop" OAuth client. signIn runs native authentication, checks that a username,
 * instance URL and access token came back, and stores only the identity; the returned token is not
 * kept. getCurrentCredentials then asks for the latest token for that identity, so a successful
 * signIn must come first, and signOut clears it.
 */
package com.vallalor.loom.salesforce.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionAccessDeniedException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionNotFoundException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionUnknownException;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceCredentials;
import com.vallalor.loom.salesforce.security.model.SalesforceIdentity;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class LegacyBuilderSalesforceCredentialsStore implements SalesforceCredentialsStore {
  private final Logger log =
      LoggerFactory.getLogger(LegacyBuilderSalesforceCredentialsStore.class);

  private static final String OAUTH_CLIENT_DESKTOP = "desktop";

  /**
   * Null means signed out. The key passed to isSignedIn and getCurrentCredentials is ignored, so
   * this one identity serves every connection.
   */
  private SalesforceIdentity identity = null;

  @Override
  public synchronized boolean isSignedIn(SalesforceConnectionKey key, FlowEditSession flowEditSession) {
    // If we already have an identity stashed, assume its credentials are still valid.
    return identity != null;
  }

  @Override
  public void signIn(FlowEditSession flowEditSession) {
    try {
      // Cleared before authenticating, so any failure below leaves the store signed out.
      identity = null;

      AuthenticateParamsPresModel presModel = new AuthenticateParamsPresModel();
      presModel.provider = "salesforce";
      presModel.shouldReturnAccessToken = true;

      AuthenticateResultPresModel result;
      try {
        result = NativeApiSingleton.getInstance().authenticate(flowEditSession, presModel);

        String username = result.oAuthMatchingAttributes.get(Attributes.USERNAME_ATTRIBUTE);
        String instance = result.oAuthMatchingAttributes.get(Attributes.INSTANCE_URL_ATTRIBUTE);

        // A blank username, instance URL or access token is treated as an invalid response.
        boolean isResponseNotValid = StringUtils.isAnyBlank(username, instance, result.accessToken);

        if (isResponseNotValid) {
          log.info("Unexpected response from native API. Username, InstanceUrl, OauthClient, Access Token can't be null");
          throw new SalesforcePredictionUnknownException();
        }

        // The native call runs without the lock because signIn is not synchronized. The identity
        // write is synchronized so that the synchronized readers see it.
        synchronized (this) {
          identity = new SalesforceIdentity(username, instance);
        }
      } catch (MinervaRuntimeException ex) {
        log.info("Failed when trying to sign in", ex);
        throw new SalesforcePredictionAccessDeniedException("MissingCredentials");
      }
    } catch (SalesforcePredictionException ex) {
      throw ex;
    } catch (Exception ex) {
      log.info("Error when signing in", ex);
      throw new SalesforcePredictionAccessDeniedException("MissingCredentials");
    }
  }

  @Override
  public void cancelSignIn(FlowEditSession flowEditSession) {
    try {
      NativeApiSingleton.getInstance().cancelAuthenticationDesktop(flowEditSession);
    } catch (Exception ex) {
      log.info("Error when cancelling sign in", ex);
      throw new SalesforcePredictionUnknownException();
    }
  }

  @Override
  public synchronized void signOut() {
    identity = null;
  }

  @Override
  public synchronized SalesforceCredentials getCurrentCredentials(SalesforceConnectionKey key, FlowEditSession flowEditSession) {
    // Without a prior successful signIn there is no identity to request a token for, so this
    // reports not found.
    if (identity == null) {
      throw new SalesforcePredictionNotFoundException();
    }

    // Ask the native API for the latest access token known for the signed-in identity.
    return new SalesforceCredentials(identity,
        NativeApiSingleton
            .getInstance()
            .getLatestAccessToken(
                flowEditSession,
                "salesforce",
                OAUTH_CLIENT_DESKTOP,
                identity.getUserName(),
                identity.getInstanceUrl(),
                "")
    );
  }
}
