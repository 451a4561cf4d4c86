/*
 * Builds a SessionInfoResponse by asking the Vizportal web client for session details and pairing
 * them with the server's external URL. The two shorter overloads take the authentication info from
 * the PrepAppContext at call time and delegate to the three-argument method; the first of them
 * passes a null locale. The main method checks its input, sets the external URL, calls the client
 * against the internal URL with the session id and XSRF token, and stores the returned result on
 * the response.
 */
package com.vallalor.loom.rest.api.configuration;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.security.ServerContext;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;

import java.util.Locale;

public class WebEditSessionInfoProvider implements SessionInfoProvider {
    private final VizportalWebClientApiClient client;
    private final PrepAppContext appContext;
    private final ServerContext serverContext;

    public WebEditSessionInfoProvider(
            PrepAppContext appContext,
            ServerContext serverContext,
            VizportalWebClientApiClient client) {
        this.appContext = appContext;
        this.serverContext = serverContext;
        this.client = client;
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse() {
        // Authentication is read from the app context on each call, not cached in this provider,
        // and the locale argument is null.
        return getSessionInfoResponse(appContext.getAuthenticationInfo(), null);
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse(Locale browserRequestLocale) {
        return getSessionInfoResponse(appContext.getAuthenticationInfo(), browserRequestLocale);
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse(AuthenticationInfo authenticationInfo,
            Locale browserRequestLocale) {
        // Rejects a null authenticationInfo with IllegalArgumentException before any remote call,
        // since the session id and XSRF token are read from it below.
        Preconditions.checkArgument(authenticationInfo != null);

        SessionInfoResponse response = new SessionInfoResponse();

        // The response carries the external URL, while the client call below is made against the
        // internal URL; both come from serverContext.
        String externalUrl = serverContext.getExternalUrl();
        response.setExternalUrl(externalUrl);

        // The session id and XSRF token come from the given authentication info, so the lookup
        // runs as that session. browserRequestLocale may be null, which is what the no-locale
        // overload passes.
        SessionInfoResult result = client.getSessionInfoResult(serverContext.getInternalUrl(),
                authenticationInfo.getWorkgroupSessionId(), authenticationInfo.getXsrfToken(),
                browserRequestLocale);
        response.setSessionInfo(result);

        return response;
    }
}
