/*
 * Performs an OAuth sign-in for a server host through the injected IOAuthService and turns the
 * result into a SetCredentialsRequest. authenticateUsingExternalBrowser builds the request
 * attributes, calls authenticate, validates the answer, and may swap the host for an origin host
 * the response reports. It then copies the access, refresh and xsrf tokens into the request.
 * Validation must come before those reads, because they dereference the result and its attribute
 * map. The bean is only registered when DesktopCondition matches.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.rest.exceptions.InvalidOAuthContentException;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.vallalor.loom.rest.vizportal.SetCredentialsRequest;
import com.vallalor.maestro.vizportal.oAuthApi.util.OAuthApiClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Service
@Conditional(DesktopCondition.class)
public class ExternalBrowserAuthenticationService implements IExternalBrowserAuthenticationService {
    private static final Logger logger = LoggerFactory.getLogger(ExternalBrowserAuthenticationService.class);

    @Nonnull
    private final IOAuthService oAuthService;

    /**
     * Sent as the oauth-client connection attribute; PROVIDER fills both the provider field and
     * the class attribute.
     */
    private final String OAUTH_CLIENT_ID = "prep-builder";
    private final String PROVIDER = "tableau-server";

    @Autowired
    public ExternalBrowserAuthenticationService(
            @Nonnull IOAuthService oAuthService
    ) {
        this.oAuthService = oAuthService;
    }

    @Override
    public SetCredentialsRequest authenticateUsingExternalBrowser(String serverHost, FlowEditSession flowEditSession) throws InvalidOAuthContentException {
        AuthenticateParamsPresModel presModel = getAuthenticateParamsPresModel(serverHost);
        AuthenticateResultPresModel authenticateResponse = oAuthService.authenticate(presModel, flowEditSession);

        // Throws when the result is null, the access token is empty, the attribute map is null or
        // empty, or the refresh token is empty, so the reads below cannot hit a null result or
        // map.
        validateOAuthContent(authenticateResponse);

        // The actual host may differ from the input serverHost; use the origin host from the response, if any.
        String processedServerHost = getServerUrlFromResponse(authenticateResponse, serverHost);

        SetCredentialsRequest setCredentialsRequest = new SetCredentialsRequest();
        setCredentialsRequest.setServerHostUrl(processedServerHost);
        // The OAuth access token is what becomes the workgroup session id.
        setCredentialsRequest.setWorkgroupSessionId(authenticateResponse.accessToken);
        setCredentialsRequest.setRefreshToken(authenticateResponse.oAuthMatchingAttributes.get("REFRESHTOKEN"));
        // xsrf_token is not validated, so this can set null when the response lacks it.
        setCredentialsRequest.setXsrfToken(authenticateResponse.oAuthMatchingAttributes.get("xsrf_token"));

        return setCredentialsRequest;
    }

    /**
     * Asks for the access token to be returned and passes serverHost as the instanceurl attribute.
     * The client and device ids come from OAuthApiClient constants, and device_name is a fresh
     * random UUID on every call.
     */
    protected AuthenticateParamsPresModel getAuthenticateParamsPresModel(String serverHost) {
        AuthenticateParamsPresModel presModel = new AuthenticateParamsPresModel();
        presModel.provider = PROVIDER;
        presModel.shouldReturnAccessToken = true;
        presModel.connectionAttributes = new HashMap<>();
        presModel.connectionAttributes.put("oauth-client", OAUTH_CLIENT_ID);
        presModel.connectionAttributes.put("class", PROVIDER);
        presModel.connectionAttributes.put("instanceurl", serverHost);
        presModel.connectionAttributes.put("CLIENTID", OAuthApiClient.CURRENT_CLIENT_ID);
        presModel.connectionAttributes.put("device_id", OAuthApiClient.CURRENT_DEVICE_ID);
        presModel.connectionAttributes.put("device_name", UUID.randomUUID().toString());
        return presModel;
    }

    /**
     * Validate the OAuth content to ensure the access token, matching attributes and refresh token are present.
     * @param oAuthResponse the OAuth response to validate
     * @throws InvalidOAuthContentException if the OAuth content is invalid
     */
    protected void validateOAuthContent(AuthenticateResultPresModel oAuthResponse) throws InvalidOAuthContentException {
        // throwInvalidContentException always throws, so the first failed check ends validation
        // and later checks never see a null result or map.
        if (oAuthResponse == null) {
            throwInvalidContentException("OAuth authentication result is null");
        }

        if (StringUtils.isEmpty(oAuthResponse.accessToken)) {
            throwInvalidContentException("OAuth access token is missing or empty");
        }

        if (oAuthResponse.oAuthMatchingAttributes == null || oAuthResponse.oAuthMatchingAttributes.isEmpty()) {
            throwInvalidContentException("OAuth matching attributes are missing");
        }

        if (StringUtils.isEmpty(oAuthResponse.oAuthMatchingAttributes.get("REFRESHTOKEN"))) {
            throwInvalidContentException("OAuth refresh token is missing or empty");
        }

        // TODO: check if the access token is valid by calling Tableau REST API?
        logger.debug("OAuth content validation passed");
    }

    /**
     * Logs at error level before throwing, so each validation failure appears in the log as well
     * as in the exception.
     */
    private void throwInvalidContentException(String errorMessage) throws InvalidOAuthContentException {
        logger.error(errorMessage);
        throw new InvalidOAuthContentException(errorMessage);
    }

    /**
     * Falls back to serverUrl unchanged when the attribute map is null, origin_host is missing or
     * empty, or serverUrl can't be parsed. Otherwise it keeps protocol, port and file (path plus
     * query) and swaps only the host. For example, a URL with port 8443 and path /x keeps both
     * under the new host. A URL without a port reports -1, which leaves the port out again.
     */
    protected String getServerUrlFromResponse(AuthenticateResultPresModel presModel, String serverUrl) {
        String originHost = null;
        // presModel itself is not null-checked; in authenticateUsingExternalBrowser validation has
        // already rejected a null result before this runs.
        if (presModel.oAuthMatchingAttributes != null) {
            originHost = presModel.oAuthMatchingAttributes.get("origin_host");
        }

        if (originHost == null || originHost.isEmpty()) {
            return serverUrl;
        }

        try {
            URL url = new URL(serverUrl);
            URL newUrl = new URL(url.getProtocol(), originHost, url.getPort(), url.getFile());
            return newUrl.toString();
        } catch (MalformedURLException e) {
            // A malformed serverUrl is only logged at warn level, and the caller still gets it
            // back as given.
            logger.warn("Failed to parse URL \"{}\": {}", serverUrl, e.getMessage());
            return serverUrl;
        }
    }
}
