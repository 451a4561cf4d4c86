/*
 * Supplies Drive bearer tokens in one of two ways. A connected-account credential is delegated to
 * ConnectedAccountService on every call. A service-account credential goes through an expiring
 * cache. On a cache miss, it builds and signs a fresh JWT assertion, posts it as a jwt-bearer
 * grant to the configured token URL, and turns the answer into a cached token.
 */
package stirling.software.proprietary.policy.google;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import stirling.software.proprietary.connectedaccount.ConnectedAccountService;
import stirling.software.proprietary.connectedaccount.OAuthHttp;
import stirling.software.proprietary.policy.remote.ExpiringTokenCache;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

/**
 * Bearer tokens for the Drive API: a connected account's token, or a service account's token from
 * the JWT-bearer grant, signed with its private key and optionally acting as a domain user.
 */
@Component
@RequiredArgsConstructor
public class GoogleTokenProvider {

    static final String DRIVE_SCOPE = "https://www.googleapis.com/auth/drive";

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();

    /**
     * Supplies the token URL. That URL is both the POST target and the JWT's aud claim, so the two
     * always agree.
     */
    private final GoogleEndpoints endpoints;
    private final ConnectedAccountService accounts;

    /** Service-account tokens, kept until five minutes before they expire. */
    private final ExpiringTokenCache serviceTokens = new ExpiringTokenCache(Duration.ofMinutes(5));

    public String token(GoogleDriveConfig config) throws IOException {
        return switch (config.credential()) {
            // No scopes: the refreshed token carries every scope the user granted.
            case GoogleDriveConfig.AccountCredential account ->
                    accounts.accessToken(account.accountId(), List.of());
            // The key joins client email and subject. The same service account acting as different
            // domain users therefore gets separate tokens, and a null subject gives its own key
            // ending in "|null".
            case GoogleDriveConfig.ServiceAccountCredential service ->
                    serviceTokens.get(
                            service.clientEmail() + "|" + service.subject(),
                            () -> {
                                Map<String, String> form = new LinkedHashMap<>();
                                form.put("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
                                // A new assertion is signed on every cache miss, so its iat and
                                // exp are fresh for each token request.
                                form.put("assertion", assertion(service));
                                // No account identity is passed. When the answer lacks expires_in,
                                // OAuthHttp.tokens falls back to 3600 seconds.
                                var tokens =
                                        OAuthHttp.tokens(
                                                OAuthHttp.postTokenRequest(endpoints.tokenUrl(), form),
                                                null);
                                return new ExpiringTokenCache.Token(
                                        tokens.accessToken(), tokens.expiresInSeconds());
                            });
        };
    }

    /** The signed RS256 JWT a service account presents for one hour of Drive access. */
    private String assertion(GoogleDriveConfig.ServiceAccountCredential service) throws IOException {
        long now = Instant.now().getEpochSecond();
        ObjectNode claims = JSON.createObjectNode();
        claims.put("iss", service.clientEmail());
        claims.put("scope", DRIVE_SCOPE);
        claims.put("aud", endpoints.tokenUrl());
        claims.put("iat", now);
        // The assertion is valid for one hour after issue: with now = 1000, exp is 4600.
        claims.put("exp", now + 3600);
        // Without a subject, the sub claim is left out and the token acts as the service account
        // itself.
        if (service.subject() != null) {
            claims.put("sub", service.subject());
        }
        // The signing input is the fixed RS256 header and the claims, each base64url-encoded
        // without padding and joined by a dot. The signature is computed over its ASCII bytes and
        // appended after a second dot.
        String signingInput =
                BASE64URL.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                        + "."
                        + BASE64URL.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey(service.privateKeyPem()));
            signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + BASE64URL.encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("the service account's private key could not be used", e);
        }
    }

    private static PrivateKey privateKey(String pem) throws GeneralSecurityException {
        // Only the "BEGIN/END PRIVATE KEY" armour lines and all whitespace, including line breaks,
        // are removed. The remaining Base64 must therefore decode to a PKCS#8 RSA key.
        String body =
                pem.replaceAll("-----(BEGIN|END) PRIVATE KEY-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
    }
}
