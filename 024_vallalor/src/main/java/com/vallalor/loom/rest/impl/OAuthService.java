/*
 * Implements the OAuth service by forwarding each call, along with the caller's edit session, to
 * the shared native API instance. Authentication, cancelling a desktop authentication and listing
 * desktop credentials return the native result directly; only the access token call reshapes its
 * output.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetLatestAccessTokenParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetLatestAccessTokenResultPresModel;
import com.vallalor.loom.rest.services.IOAuthService;
import com.vallalor.minerva.utils.OAuthCredential;

import java.util.List;

public class OAuthService implements IOAuthService {
    @Override
    public AuthenticateResultPresModel authenticate(AuthenticateParamsPresModel params, FlowEditSession flowEditSession) {
        return NativeApiSingleton.getInstance().authenticate(flowEditSession, params);
    }

    @Override
    public void cancelAuthenticationDesktop(FlowEditSession flowEditSession) {
        NativeApiSingleton.getInstance().cancelAuthenticationDesktop(flowEditSession);
    }

    @Override
    public GetLatestAccessTokenResultPresModel getLatestAccessToken(GetLatestAccessTokenParamsPresModel params, FlowEditSession flowEditSession) {
        // The parameter model is unpacked into provider, client, user name, instance URL and role,
        // and the returned token string is wrapped in a new result model with only accessToken
        // set.
        String token = NativeApiSingleton.getInstance().getLatestAccessToken(flowEditSession, params.provider, params.oauthClient, params.username,
                        params.instanceURL, params.role);
        GetLatestAccessTokenResultPresModel result = new GetLatestAccessTokenResultPresModel();
        result.accessToken = token;
        return result;
    }

    @Override
    public List<OAuthCredential> listOAuthCredentialsDesktop(FlowEditSession flowEditSession) {
        return NativeApiSingleton.getInstance().listOAuthCredentialsDesktop(flowEditSession);
    }
}
