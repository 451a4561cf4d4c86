/*
 * Exchanges a workgroup session for an OAuth access and refresh token pair by posting a form with
 * grant_type session, a fixed client id and a fixed device id to the server's token path. The
 * session id and XSRF token go out together in one Cookie header, and the XSRF token goes out
 * again as a header. The JSON answer is read into VizportalTokenInfo by one Jackson mapper shared
 * by every instance. Failures inside the request, from a malformed host to an HTTP error or
 * unreadable JSON, reach the caller as VizportalIssueRefreshTokenException.
 */
package com.vallalor.maestro.vizportal.oAuthApi.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.maestro.vizportal.exceptions.VizportalIssueRefreshTokenException;
import com.vallalor.maestro.vizportal.oAuthApi.entities.VizportalTokenInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;

import java.net.URI;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Client of the server's OAuth API: turns a workgroup session into an access and refresh token
 * pair for this client and device.
 */
public class OAuthApiClient {

    public static final String CURRENT_CLIENT_ID = "prep-client";
    public static final String CURRENT_DEVICE_ID = "prep-device";
    public static final String TOKEN_PATH = "/oauth2/v1/token";

    /**
     * Static and shared by every instance; it is only used to read token answers and is never
     * reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final RestTemplate restTemplate;

    /**
     * Builds a default RestTemplate; the other constructor lets a caller pass a configured or mock
     * template.
     */
    public OAuthApiClient() {
        this(new RestTemplate());
    }

    public OAuthApiClient(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Needs a live workgroup session and its matching XSRF token, and returns only when the answer
     * holds both tokens.
     */
    public VizportalTokenInfo issueRefreshToken(String serverHost, String workgroupSessionId, String xsrfToken)
            throws VizportalIssueRefreshTokenException {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        // With session id s1 and XSRF token x1, this sends one Cookie header holding both
        // name=value pairs joined by "; ", in the form session-cookie=s1; xsrf-cookie=x1.
        headers.add(HttpHeaders.COOKIE, VizportalWebClientApiClient.WORKGROUP_SESSION_COOKIE + "=" + workgroupSessionId
                + "; " + VizportalWebClientApiClient.XSRF_COOKIE + "=" + xsrfToken);
        // The same XSRF value is also sent as a header, so the cookie and the header carry
        // identical tokens.
        headers.set(VizportalWebClientApiClient.XSRF_HEADER, xsrfToken);
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "session");
        form.add("client_id", CURRENT_CLIENT_ID);
        form.add("device_id", CURRENT_DEVICE_ID);
        try {
            // Trailing slashes are stripped so the path joins with a single slash: a host ending
            // in "x//" gives "x/oauth2/v1/token" rather than a doubled slash.
            URI uri = URI.create(serverHost.replaceAll("/+$", "") + TOKEN_PATH);
            String body = restTemplate.exchange(uri, HttpMethod.POST, new HttpEntity<>(form, headers), String.class).getBody();
            VizportalTokenInfo tokens = MAPPER.readValue(body, VizportalTokenInfo.class);
            // Unknown keys are ignored, so an answer that lacks either key still parses with a
            // null field; this check turns that into a failure.
            if (tokens.getAccessToken() == null || tokens.getRefreshToken() == null) {
                throw new VizportalIssueRefreshTokenException("The server answered without an access and refresh token");
            }
            return tokens;
        } catch (VizportalIssueRefreshTokenException e) {
            // Rethrown as is, so the catch-all below does not wrap this method's own exception a
            // second time.
            throw e;
        } catch (Exception e) {
            // Wraps URI, transport and parse failures, keeping the cause and naming the host in
            // the message.
            throw new VizportalIssueRefreshTokenException("Cannot issue a refresh token at " + serverHost, e);
        }
    }
}
