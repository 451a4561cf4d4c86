/*
 * Validation policy that checks the access token with the server on every request and ignores the
 * cached status. Each call therefore costs one session-status round trip, and any 401 response
 * surfaces as an exception.
 */
package com.vallalor.loom.vizportal.auth;

import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;

public class EagerVizportalAuthInfoManager extends VizportalAuthInfoManager {

    protected EagerVizportalAuthInfoManager(VizportalWebClientApiClient vizportalWebClientApiClient) {
        super(vizportalWebClientApiClient);
    }

    @Override
    public VizportalAuthInfo getValidatedVizportalAuthInfo() throws VizportalAuthenticationException {
        validateAccessToken();
        return m_vizportalAuthInfo;
    }
}
