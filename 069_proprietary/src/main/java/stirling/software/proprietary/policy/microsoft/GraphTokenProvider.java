/*
 * Supplies Graph bearer tokens in one of two ways. A connected-account credential is delegated to
 * ConnectedAccountService on every call. An app credential goes through an expiring cache that, on
 * a miss, posts a client-credentials grant to the app's tenant token endpoint. The access token
 * and its lifetime are stored until five minutes before expiry.
 */
package stirling.software.proprietary.policy.microsoft;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import stirling.software.proprietary.connectedaccount.ConnectedAccountService;
import stirling.software.proprietary.connectedaccount.OAuthHttp;
import stirling.software.proprietary.policy.remote.ExpiringTokenCache;

/**
 * Bearer tokens for Microsoft Graph: a connected account's delegated token, or an app-only token
 * from the client-credentials grant of a tenant-wide app.
 */
@Component
@RequiredArgsConstructor
public class GraphTokenProvider {

    private final GraphEndpoints endpoints;
    private final ConnectedAccountService accounts;

    /** App tokens, kept until five minutes before they expire. */
    private final ExpiringTokenCache appTokens = new ExpiringTokenCache(Duration.ofMinutes(5));

    public String token(MicrosoftDriveConfig config) throws IOException {
        return switch (config.credential()) {
            // The empty scope list refreshes with the connection's default delegated scopes.
            case MicrosoftDriveConfig.AccountCredential account ->
                    accounts.accessToken(account.accountId(), List.of());
            // The key joins tenant and client id, so one app registered in two tenants keeps two
            // separate tokens.
            case MicrosoftDriveConfig.AppCredential app ->
                    appTokens.get(
                            app.tenantId() + "|" + app.clientId(),
                            () -> {
                                Map<String, String> form = new LinkedHashMap<>();
                                form.put("grant_type", "client_credentials");
                                form.put("client_id", app.clientId());
                                form.put("client_secret", app.clientSecret());
                                // The scope comes from the endpoints configuration and is sent
                                // with the client credentials.
                                form.put("scope", endpoints.graphScope());
                                // The token URL depends on the tenant. When the answer carries no
                                // expires_in, the token is cached for 3600 seconds, and an answer
                                // without an access token throws instead of caching.
                                var tokens =
                                        OAuthHttp.tokens(
                                                OAuthHttp.postTokenRequest(
                                                        endpoints.tokenUrl(app.tenantId()), form),
                                                null);
                                return new ExpiringTokenCache.Token(
                                        tokens.accessToken(), tokens.expiresInSeconds());
                            });
        };
    }
}
