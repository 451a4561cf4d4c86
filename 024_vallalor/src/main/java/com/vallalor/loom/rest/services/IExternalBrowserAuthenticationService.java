package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.rest.exceptions.InvalidOAuthContentException;
import com.vallalor.loom.rest.vizportal.SetCredentialsRequest;

/**
 * ExternalBrowserAuthenticationService implements this only under DesktopCondition. It throws
 * InvalidOAuthContentException when the response lacks an access token or refresh token.
 */
public interface IExternalBrowserAuthenticationService {

    /**
     * Authenticating a data source connection host using an external browser and returning the credentials required by
     * Maestro server.
     *
     * @param serverHost The host of the server to authenticate.
     * @return SetCredentialsRequest containing the credentials required by Maestro server.
     */
    SetCredentialsRequest authenticateUsingExternalBrowser(String serverHost, FlowEditSession flowEditSession) throws InvalidOAuthContentException;
}
