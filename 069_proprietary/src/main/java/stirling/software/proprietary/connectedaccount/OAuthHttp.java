package stirling.software.proprietary.connectedaccount;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import stirling.software.proprietary.policy.remote.CloudHttp;

import tools.jackson.databind.JsonNode;

/** Form encoding, token-endpoint requests and token-response reading shared by the OAuth clients. */
public final class OAuthHttp {

    private static final HttpClient HTTP = CloudHttp.newClient();

    /** Token-endpoint errors that mean the refresh token itself is no longer honoured. */
    private static final Set<String> REVOKED = Set.of("invalid_grant");

    /** Token-endpoint errors that mean the user has to consent again. */
    private static final Set<String> CONSENT =
            Set.of("consent_required", "interaction_required", "invalid_scope");

    private OAuthHttp() {}

    /** A value percent-encoded for a URL path segment or query value; a space becomes %20. */
    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The parameters as an application/x-www-form-urlencoded body or query string, in order. */
    public static String form(Map<String, String> parameters) {
        return parameters.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&"));
    }

    /** The form of an authorization-code grant with PKCE; callers may add to it. */
    public static Map<String, String> authorizationCodeGrant(
            String clientId, String clientSecret, String code, String codeVerifier, String redirectUri) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("client_id", clientId);
        form.put("client_secret", clientSecret);
        form.put("code", code);
        form.put("code_verifier", codeVerifier);
        form.put("redirect_uri", redirectUri);
        return form;
    }

    /** The form of a refresh-token grant; callers may add to it. */
    public static Map<String, String> refreshGrant(
            String clientId, String clientSecret, String refreshToken) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "refresh_token");
        form.put("client_id", clientId);
        form.put("client_secret", clientSecret);
        form.put("refresh_token", refreshToken);
        return form;
    }

    /**
     * Posts the form to a token endpoint and returns the JSON answer. An error answer throws an
     * {@link OAuthException} that says whether the grant was revoked or consent is missing.
     */
    public static JsonNode postTokenRequest(String tokenUrl, Map<String, String> form)
            throws IOException {
        HttpResponse<String> response =
                CloudHttp.send(
                        HTTP,
                        HttpRequest.newBuilder(URI.create(tokenUrl))
                                .timeout(Duration.ofSeconds(30))
                                .header("Content-Type", "application/x-www-form-urlencoded")
                                .header("Accept", "application/json")
                                .POST(HttpRequest.BodyPublishers.ofString(form(form)))
                                .build(),
                        HttpResponse.BodyHandlers.ofString(),
                        "the sign-in service");
        JsonNode body = CloudHttp.parse(response.body());
        if (response.statusCode() / 100 == 2 && text(body, "error") == null) {
            return body;
        }
        String error = text(body, "error");
        String description = text(body, "error_description");
        throw new OAuthException(
                "token request refused: HTTP "
                        + response.statusCode()
                        + (error == null ? "" : " " + error)
                        + (description == null ? "" : " - " + description),
                error != null && REVOKED.contains(error),
                error != null && CONSENT.contains(error));
    }

    /**
     * The claims of an ID token received straight from the token endpoint over TLS, read without
     * checking its signature.
     */
    public static JsonNode idTokenClaims(String idToken) throws IOException {
        if (idToken == null) {
            throw new IOException("the sign-in response carried no ID token");
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            throw new IOException("the ID token is malformed");
        }
        try {
            return CloudHttp.parse(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new IOException("the ID token is malformed", e);
        }
    }

    /** A field as text, or null when missing or JSON null. */
    public static String text(JsonNode node, String field) {
        return CloudHttp.text(node, field);
    }

    /** The tokens of a token-endpoint answer; an answer without an access token throws. */
    public static OAuthTokens tokens(JsonNode token, OAuthTokens.AccountIdentity identity)
            throws IOException {
        String accessToken = text(token, "access_token");
        if (accessToken == null) {
            throw new IOException("the sign-in service returned no access token");
        }
        return new OAuthTokens(
                accessToken,
                text(token, "refresh_token"),
                token.path("expires_in").asLong(3600),
                text(token, "scope"),
                identity);
    }
}
