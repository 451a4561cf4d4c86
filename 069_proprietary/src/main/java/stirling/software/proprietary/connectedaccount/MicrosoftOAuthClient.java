package stirling.software.proprietary.connectedaccount;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import stirling.software.common.model.ApplicationProperties;
import stirling.software.proprietary.policy.microsoft.GraphEndpoints;

import tools.jackson.databind.JsonNode;

/** Microsoft identity (Entra) OAuth: authorization-code grant with a client secret and PKCE. */
@Component
@RequiredArgsConstructor
public class MicrosoftOAuthClient implements CloudOAuthClient {

    /**
     * Delegated Microsoft Graph scopes used when refreshing a connection that has no recorded
     * scopes.
     *
     * <ul>
     *   <li>{@code offline_access} - the refresh token that keeps the connection alive.
     *   <li>{@code User.Read} - profile read on the signed-in user.
     *   <li>{@code Files.ReadWrite.All} - read/write files the signed-in user can access.
     * </ul>
     */
    static final String DEFAULT_SCOPES = "offline_access User.Read Files.ReadWrite.All";

    /** Delegated permission to read any file the signed-in user can access. */
    public static final String BROWSER_SCOPE = "Files.Read.All";

    /**
     * The full delegated set requested at sign-in: the OpenID Connect scopes, {@link
     * #DEFAULT_SCOPES} and {@value #BROWSER_SCOPE}.
     */
    private static final String SIGN_IN_SCOPES =
            "openid profile email " + DEFAULT_SCOPES + " " + BROWSER_SCOPE;

    private final ApplicationProperties applicationProperties;
    private final GraphEndpoints endpoints;

    @Override
    public CloudProvider provider() {
        return CloudProvider.MICROSOFT;
    }

    @Override
    public boolean available() {
        // Reflects configuration readiness only; no network call is made.
        return app().accountConnectionsReady();
    }

    @Override
    public String authorizationUrl(String state, String codeChallenge, String redirectUri) {
        // LinkedHashMap keeps the parameters in insertion order in the query string; the order
        // carries no meaning for the endpoint.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("client_id", app().getClientId());
        query.put("response_type", "code");
        query.put("response_mode", "query");
        query.put("redirect_uri", redirectUri);
        query.put("scope", SIGN_IN_SCOPES);
        query.put("state", state);
        query.put("code_challenge", codeChallenge);
        query.put("code_challenge_method", "S256");
        // Always show the account picker so the user can choose which account to connect.
        query.put("prompt", "select_account");
        return endpoints.authorizeUrl(tenant()) + "?" + OAuthHttp.form(query);
    }

    @Override
    public OAuthTokens exchangeCode(String code, String codeVerifier, String redirectUri)
            throws IOException {
        Map<String, String> form =
                OAuthHttp.authorizationCodeGrant(
                        app().getClientId(),
                        app().getClientSecret(),
                        code,
                        codeVerifier,
                        redirectUri);
        // Request the full sign-in scope set on the code exchange.
        form.put("scope", SIGN_IN_SCOPES);
        JsonNode body = OAuthHttp.postTokenRequest(endpoints.tokenUrl(tenant()), form);
        // The id_token is the only source of identity here. oid is preferred over sub, and without
        // either the exchange fails rather than storing an anonymous connection.
        JsonNode claims = OAuthHttp.idTokenClaims(OAuthHttp.text(body, "id_token"));
        String objectId = OAuthHttp.text(claims, "oid");
        if (objectId == null) {
            objectId = OAuthHttp.text(claims, "sub");
        }
        if (objectId == null) {
            throw new IOException("Microsoft returned no account identity");
        }
        // preferred_username comes before the email claim. Both may be absent, so email can be
        // null.
        String email = OAuthHttp.text(claims, "preferred_username");
        if (email == null) {
            email = OAuthHttp.text(claims, "email");
        }
        return OAuthHttp.tokens(
                body,
                new OAuthTokens.AccountIdentity(
                        objectId, OAuthHttp.text(claims, "tid"), email,
                        OAuthHttp.text(claims, "name")));
    }

    @Override
    public OAuthTokens refresh(String refreshToken, List<String> scopes) throws IOException {
        // Recorded scopes are sent with offline_access prepended. For example, ["User.Read",
        // "Files.Read.All"] becomes "offline_access User.Read Files.Read.All". A null or empty
        // list sends DEFAULT_SCOPES.
        Map<String, String> form =
                OAuthHttp.refreshGrant(app().getClientId(), app().getClientSecret(), refreshToken);
        // Refresh with the scopes the connection holds, falling back to the defaults.
        form.put("scope",
                scopes == null || scopes.isEmpty()
                        ? DEFAULT_SCOPES
                        : "offline_access " + String.join(" ", scopes));
        // A refresh carries no id_token to read, so no identity is attached.
        return OAuthHttp.tokens(OAuthHttp.postTokenRequest(endpoints.tokenUrl(tenant()), form),
                null);
    }

    @Override
    public void revoke(String refreshToken) {
        // No revocation call is made; disconnecting only discards the stored token.
    }

    /**
     * A null or blank tenant falls back to "common". Otherwise the value is trimmed, so " contoso
     * " is sent as "contoso".
     */
    private String tenant() {
        String tenant = app().getTenant();
        return tenant == null || tenant.isBlank() ? "common" : tenant.trim();
    }

    private ApplicationProperties.Premium.ProFeatures.Microsoft app() {
        return applicationProperties.getPremium().getProFeatures().getMicrosoft();
    }
}
