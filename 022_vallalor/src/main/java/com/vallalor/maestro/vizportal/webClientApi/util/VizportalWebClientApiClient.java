/*
 * Talks to the server's JSON web API by POSTing one method call per request to the host plus
 * API_PATH plus the method name. Each request carries the session cookie, the XSRF cookie and a
 * matching XSRF header. The public calls funnel into the private six-argument post, which builds
 * the headers and a body of method and params; the five-argument post sends empty params.
 * getSessionInfoResult parses the reply's result node into SessionInfoResult, while
 * getSessionInfoStatus reports only the HTTP status.
 */
package com.vallalor.maestro.vizportal.webClientApi.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.config.IProductConfig;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Client of the server's web client API (JSON over HTTP, authenticated by the workgroup session
 * cookie and the XSRF token).
 */
public class VizportalWebClientApiClient {

    public static final String API_PATH = "/vizportal/api/web/v1/";
    public static final String WORKGROUP_SESSION_COOKIE = "workgroup_session_id";
    public static final String XSRF_COOKIE = "XSRF-TOKEN";
    public static final String XSRF_HEADER = "X-XSRF-TOKEN";

    /**
     * One mapper shared by all instances, used here only to read replies.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final RestTemplate restTemplate;
    /**
     * Null unless the client is built from a product config, and while it is null, post sets no
     * User-Agent header.
     */
    private final String userAgent;

    public VizportalWebClientApiClient() {
        this(new RestTemplate());
    }

    public VizportalWebClientApiClient(RestTemplate restTemplate) {
        this(restTemplate, null);
    }

    /**
     * A client whose requests name the product (its user agent).
     */
    public VizportalWebClientApiClient(IProductConfig productConfig) {
        // Reads the user agent once at construction, so productConfig must not be null.
        this(new RestTemplate(), productConfig.getUserAgent());
    }

    /**
     * Every public constructor ends here.
     */
    private VizportalWebClientApiClient(RestTemplate restTemplate, String userAgent) {
        this.restTemplate = restTemplate;
        this.userAgent = userAgent;
    }

    public SessionInfoResult getSessionInfoResult(String serverHost, String workgroupSessionId, String xsrfToken) {
        // Without a locale, no Accept-Language header is sent.
        return getSessionInfoResult(serverHost, workgroupSessionId, xsrfToken, null);
    }

    /**
     * Calls getSessionInfo and returns its "result"; the locale, when given, is sent as the
     * request's Accept-Language.
     */
    public SessionInfoResult getSessionInfoResult(String serverHost, String workgroupSessionId, String xsrfToken, Locale locale) {
        // HTTP errors from post are thrown here, outside the try, so they propagate unchanged
        // instead of being wrapped.
        ResponseEntity<String> response = post(serverHost, "getSessionInfo", workgroupSessionId, xsrfToken, locale);
        try {
            // path returns a missing node rather than null when the reply has no result key; any
            // failure to read or map the body falls into the catch below.
            JsonNode result = MAPPER.readTree(response.getBody()).path("result");
            return MAPPER.treeToValue(result, SessionInfoResult.class);
        } catch (Exception e) {
            // Only parse and mapping failures become an IllegalStateException naming the host,
            // with the cause kept.
            throw new IllegalStateException("Cannot read the session info from " + serverHost, e);
        }
    }

    /**
     * The HTTP status of a getSessionInfo call with this auth info (e.g. 401 once the session
     * expired).
     */
    public int getSessionInfoStatus(VizportalAuthInfo authInfo) {
        // With the default error handler, RestTemplate throws HttpStatusCodeException on 4xx and
        // 5xx replies, and the catch turns that into its status code. For example, an expired
        // session yields 401 instead of an exception. Other failures, such as a refused
        // connection, still throw.
        try {
            return post(authInfo.getInternalServerHost(), "getSessionInfo", authInfo.getWorkgroupSessionId(),
                    authInfo.getXsrfToken(), null).getStatusCode().value();
        } catch (HttpStatusCodeException e) {
            return e.getStatusCode().value();
        }
    }

    /**
     * Sets whether the signed-in user is shown the flow server awareness prompt.
     */
    public void updateShowPrepConductorAwareness(VizportalAuthInfo authInfo, boolean showPrepConductorAwareness) {
        // The flag is spliced into the params text; a boolean prints as true or false, so the body
        // stays valid JSON, for example {"showPrepConductorAwareness":false}.
        post(authInfo.getInternalServerHost(), "updateShowPrepConductorAwareness",
                "{\"showPrepConductorAwareness\":" + showPrepConductorAwareness + "}",
                authInfo.getWorkgroupSessionId(), authInfo.getXsrfToken(), null);
    }

    private ResponseEntity<String> post(String serverHost, String method, String workgroupSessionId, String xsrfToken, Locale locale) {
        // Methods without parameters send an empty JSON object as params.
        return post(serverHost, method, "{}", workgroupSessionId, xsrfToken, locale);
    }

    private ResponseEntity<String> post(String serverHost, String method, String params, String workgroupSessionId,
            String xsrfToken, Locale locale) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        // The session id and token travel in one Cookie header, for example
        // workgroup_session_id=session-1; XSRF-TOKEN=xsrf-1.
        headers.add(HttpHeaders.COOKIE, WORKGROUP_SESSION_COOKIE + "=" + workgroupSessionId + "; " + XSRF_COOKIE + "=" + xsrfToken);
        // The same token goes in the header as in the cookie, so both carry one value.
        headers.set(XSRF_HEADER, xsrfToken);
        // Set only when a locale is given; for example, Locale.FRANCE produces Accept-Language:
        // fr-FR.
        if (locale != null) {
            headers.setAcceptLanguageAsLocales(List.of(locale));
        }
        if (userAgent != null) {
            headers.set(HttpHeaders.USER_AGENT, userAgent);
        }
        // params is inserted as raw JSON text, not quoted; for getSessionInfo the body is
        // {"method":"getSessionInfo","params":{}}.
        String body = "{\"method\":\"" + method + "\",\"params\":" + params + "}";
        URI uri = URI.create(stripTrailingSlash(serverHost) + API_PATH + method);
        return restTemplate.exchange(uri, HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
    }

    /**
     * Removes at most one slash, so host// keeps one; a null host throws a NullPointerException.
     */
    static String stripTrailingSlash(String host) {
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
