package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetLatestAccessTokenParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetLatestAccessTokenResultPresModel;
import com.vallalor.minerva.utils.OAuthCredential;

import java.util.List;

/**
 * ExternalBrowserAuthenticationService requires a non-empty accessToken and a REFRESHTOKEN
 * matching attribute from authenticate. The Desktop-suffixed methods act on the session's window
 * and credentials.
 */
public interface IOAuthService {
    /**
     * Authenticates the user
     *
     * @param presModel The AuthenticateParamsPresModel object containing the connection attributes
     * @return The AuthenticateResultPresModel object containing the authentication result
     */
    AuthenticateResultPresModel authenticate(AuthenticateParamsPresModel presModel, FlowEditSession flowEditSession);

    /**
     * Cancels the authentication process for the current window.
     */
    void cancelAuthenticationDesktop(FlowEditSession flowEditSession);

    /**
     * Gets the latest access token for a supplied connect
     * This is needed so data sources with expired credentials aren't blocked
     *
     * @param presModel The GetLatestAccessTokenParamsPresModel object containing the connection attributes
     * @return The GetLatestAccessTokenResultPresModel object containing the latest access token
     */
    GetLatestAccessTokenResultPresModel getLatestAccessToken(GetLatestAccessTokenParamsPresModel presModel, FlowEditSession flowEditSession);

    /**
     * gets all oauth modal dialog credentials.
     * @return list of {@link OAuthCredential}
     */
    List<OAuthCredential> listOAuthCredentialsDesktop(FlowEditSession flowEditSession);
}
