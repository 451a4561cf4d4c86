/*
 * Implements the Google side of the connected-account OAuth flow: building the authorization URL
 * with a PKCE S256 challenge, redeeming the returned code for tokens and identity, refreshing
 * access tokens, and revoking refresh tokens. Every setting is read through app() from the Google
 * Drive section of ApplicationProperties, and the endpoint URLs come from GoogleEndpoints. Token
 * requests go through the OAuthHttp helpers, while revocation posts directly with a shared
 * HttpClient. The Drive scopes requested at consent derive from the configured account scope, and
 * the scope helpers throw when that setting is not valid.
 */
package stirling.software.proprietary.connectedaccount;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import stirling.software.common.model.ApplicationProperties;
import stirling.software.proprietary.policy.google.GoogleEndpoints;

import tools.jackson.databind.JsonNode;

/**
 * Google code and refresh-token operations for connected accounts.
 *
 * <p>Uses {@code access_type=offline} with {@code prompt=consent} so that a refresh token is
 * requested on every connect.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class GoogleOAuthClient implements CloudOAuthClient {

    /** Prefix of Google's OAuth scope URIs. */
    private static final String SCOPE_PREFIX = "https://www.googleapis.com/auth/";

    /**
     * One shared client with a ten-second connect timeout, used here only by revoke.
     */
    private static final HttpClient HTTP =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final ApplicationProperties applicationProperties;
    private final GoogleEndpoints endpoints;

    /**
     * ConnectedAccountService keys its client map by this value.
     */
    @Override
    public CloudProvider provider() {
        return CloudProvider.GOOGLE;
    }

    /**
     * ConnectedAccountService checks this before starting a connect, completing one or minting a
     * token.
     */
    @Override
    public boolean available() {
        return app().accountConnectionsReady();
    }

    @Override
    public String authorizationUrl(String state, String codeChallenge, String redirectUri) {
        // Insertion order keeps the query parameters in the order written below.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("client_id", app().getClientId());
        query.put("response_type", "code");
        query.put("redirect_uri", redirectUri);
        // Throws IllegalStateException when the account scope setting is invalid, so bad
        // configuration fails before any redirect.
        query.put("scope", consentScopes());
        query.put("access_type", "offline");
        // Forces the consent screen so a refresh token is issued again on a reconnect.
        query.put("prompt", "consent");
        query.put("include_granted_scopes", "true");
        query.put("state", state);
        query.put("code_challenge", codeChallenge);
        // codeChallenge is the SHA-256 hash of the verifier that exchangeCode later receives.
        query.put("code_challenge_method", "S256");
        return endpoints.authorizeUrl() + "?" + OAuthHttp.form(query);
    }

    @Override
    public OAuthTokens exchangeCode(String code, String codeVerifier, String redirectUri)
            throws IOException {
        // The verifier and redirect URI must match the authorization request; the service takes
        // both from the sealed state.
        JsonNode token =
                OAuthHttp.postTokenRequest(
                        endpoints.tokenUrl(),
                        OAuthHttp.authorizationCodeGrant(
                                app().getClientId(),
                                app().getClientSecret(),
                                code,
                                codeVerifier,
                                redirectUri));

        // The identity comes from the ID token, which the openid scope in consentScopes makes
        // Google return.
        JsonNode claims = OAuthHttp.idTokenClaims(OAuthHttp.text(token, "id_token"));
        String subject = OAuthHttp.text(claims, "sub");
        // sub is the external ID the service upserts on, so the method cannot continue without it.
        if (subject == null) {
            throw new IOException("Google returned no account identity");
        }

        // Tenant is null because Google accounts have none here.
        return OAuthHttp.tokens(
                token,
                new OAuthTokens.AccountIdentity(
                        subject, null, OAuthHttp.text(claims, "email"), OAuthHttp.text(claims, "name")));
    }

    @Override
    public OAuthTokens refresh(String refreshToken, List<String> scopes) throws IOException {
        Map<String, String> grant =
                OAuthHttp.refreshGrant(app().getClientId(), app().getClientSecret(), refreshToken);
        // With no scopes the request omits the parameter; otherwise they are space-joined, e.g.
        // ["a","b"] becomes "a b".
        if (scopes != null && !scopes.isEmpty()) {
            grant.put("scope", String.join(" ", scopes));
        }
        // A refresh response carries no identity, so null is passed.
        return OAuthHttp.tokens(
                OAuthHttp.postTokenRequest(endpoints.tokenUrl(), grant), null);
    }

    /** Best effort; the response is discarded and failures are only logged. */
    @Override
    public void revoke(String refreshToken) {
        try {
            HTTP.send(
                    HttpRequest.newBuilder(URI.create(endpoints.revokeUrl()))
                            .timeout(Duration.ofSeconds(10))
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .POST(
                                    HttpRequest.BodyPublishers.ofString(
                                            OAuthHttp.form(Map.of("token", refreshToken))))
                            .build(),
                    HttpResponse.BodyHandlers.discarding());
        } catch (IOException e) {
            log.debug("Google token revocation failed: {}", e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag, since swallowing the interrupt would hide it from the
            // caller.
            Thread.currentThread().interrupt();
        }
    }

    /** The configured account-wide Drive scope. */
    String driveScope() {
        return SCOPE_PREFIX + accountScope(app());
    }

    /** The Drive scope for use in the browser: drive.file, otherwise drive.readonly. */
    static String browserScope(
            ApplicationProperties.Premium.ProFeatures.GoogleDrive app) {
        // Example: drive.file stays drive.file, while drive and drive.readonly both map to
        // drive.readonly.
        return SCOPE_PREFIX + ("drive.file".equals(accountScope(app))
                        ? "drive.file"
                        : "drive.readonly");
    }

    /** All scopes requested while the user proves ownership and consents to Drive. */
    String consentScopes() {
        String apiScope = driveScope();
        String browserScope = browserScope(app());
        // Example: with drive, both drive and drive.readonly are requested; with drive.file the
        // two are equal and listed once.
        String driveScopes =
                apiScope.equals(browserScope) ? apiScope : apiScope + " " + browserScope;
        return "openid email profile " + driveScopes;
    }

    private static String accountScope(
            ApplicationProperties.Premium.ProFeatures.GoogleDrive app) {
        String scope = app.validAccountScope();
        // A null here means the configured value is not accepted, so configuration errors surface
        // as IllegalStateException.
        if (scope == null) {
            throw new IllegalStateException(
                    "googleDrive.accountScope must be drive, drive.file or drive.readonly");
        }
        return scope;
    }

    private ApplicationProperties.Premium.ProFeatures.GoogleDrive app() {
        return applicationProperties.getPremium().getProFeatures().getGoogleDrive();
    }
}
