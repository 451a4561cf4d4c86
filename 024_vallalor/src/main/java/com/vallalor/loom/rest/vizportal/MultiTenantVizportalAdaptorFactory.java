/*
 * Builds a new authenticated adaptor on every create call by joining the current app session's
 * credentials with the server context's URLs and document version. Nothing is cached, so each
 * returned adaptor holds only what it was given in that call. A malformed server URL raises
 * URISyntaxException, which is rethrown as the API exception with an internal system error status.
 */
package com.vallalor.loom.rest.vizportal;

import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.security.ServerContext;
import com.vallalor.loom.vizportal.LatestVersionVizportalAdaptor;
import com.vallalor.loom.vizportal.ProcessCredentialsParams;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URISyntaxException;

public class MultiTenantVizportalAdaptorFactory implements VizportalAdaptorFactory {
  private final boolean isTokenManagerEnabled;
  private final PrepAppContext appContext;
  private final ServerContext serverContext;

  public MultiTenantVizportalAdaptorFactory(
      PrepAppContext appContext, ServerContext serverContext, boolean isTokenManagerEnabled) {
    this.appContext = appContext;
    this.serverContext = serverContext;
    this.isTokenManagerEnabled = isTokenManagerEnabled;
  }

  @Override
  public VizportalAdaptor create() throws VizportalApiException {
    LatestVersionVizportalAdaptor vizportal = new LatestVersionVizportalAdaptor(true);

    AuthenticationInfo authenticationInfo = appContext.getAuthenticationInfo();

    // When assertions are disabled, a null value is not caught here and instead fails with a
    // NullPointerException at the first getter below.
    assert authenticationInfo != null;

    try {
      // The token manager flag given at construction is forwarded unchanged on each call.
      vizportal.processCredentials(
          ProcessCredentialsParams.builder()
              .serverInternalHost(serverContext.getInternalUrl())
              .serverExternalHost(serverContext.getExternalUrl())
              .workgroupSessionId(authenticationInfo.getWorkgroupSessionId())
              .xsrfToken(authenticationInfo.getXsrfToken())
              .vizportalDocumentVersion(serverContext.getVizportalDocumentVersion())
              .isTokenManagerEnabled(this.isTokenManagerEnabled)
              .build());
    } catch (URISyntaxException e) {
      // Wrapping keeps callers on the single declared exception type while the parse failure stays
      // attached as the cause.
      throw new VizportalApiException(
          new ServerStatusInfo(
              new TableauErrorCode(-650534505),
              TableauErrorSource.System,
              TableauStatusCode.INTERNAL),
          e);
    }

    return vizportal;
  }
}
