package clouddrives;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

/**
 * Stand-in for a provider's OAuth 2 authorization server: one client, one consenting user, the
 * authorization-code grant with PKCE, refresh tokens that can be revoked, and the app-only grants.
 * Access tokens it issues are what {@link #authorized} accepts.
 */
final class OAuthServer {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    record Code(String redirectUri, String challenge, Set<String> scopes) {}

    private final String clientId;
    private final String clientSecret;
    /** Claims of the consenting user's ID token. */
    private final Map<String, String> user;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** refresh token -> the scopes granted with it. */
    private final Map<String, Set<String>> refreshTokens = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    OAuthServer(String clientId, String clientSecret, Map<String, String> user) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.user = user;
    }

    /** The consent step: the user always agrees; the answer is the redirect back with a code. */
    Http.Reply authorize(Map<String, String> query) {
        // Any redirect URI is accepted here, while Google and Microsoft reject one that is not
        // registered for the client.
        if (!clientId.equals(query.get("client_id")) || query.get("redirect_uri") == null) {
            return Http.Reply.json(400, error("invalid_client", "unknown client or redirect"));
        }
        // Only S256 passes here, though the real providers also accept the plain method.
        if (!"S256".equals(query.get("code_challenge_method")) || query.get("code_challenge") == null) {
            return Http.Reply.json(400, error("invalid_request", "PKCE S256 is required"));
        }
        String code = token();
        codes.put(code, new Code(query.get("redirect_uri"), query.get("code_challenge"), scopes(query.get("scope"))));
        String target = query.get("redirect_uri")
                + (query.get("redirect_uri").contains("?") ? "&" : "?")
                + "code=" + encode(code)
                + "&state=" + encode(query.getOrDefault("state", ""));
        return Http.Reply.redirect(target);
    }

    /** The token endpoint. {@code tokenScopes} decides whether the scope of a code exchange comes
     *  from the token request (Microsoft) rather than the authorize request (Google). */
    Http.Reply token(Map<String, String> form, boolean tokenScopes) {
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer")) {
            // A service account's signed assertion; the stand-in reads who it is and what it asks.
            ObjectNode claims = claims(form.get("assertion"));
            // The assertion's signature, audience and expiry are not checked here, whereas Google
            // rejects an assertion it cannot verify against the service account's key.
            if (claims == null || claims.path("iss").asString("").isEmpty()) {
                return Http.Reply.json(400, error("invalid_grant", "malformed assertion"));
            }
            return Http.Reply.json(200, issue(null, scopes(claims.path("scope").asString("")), null));
        }
        // The client's credentials are read only from the form body here, though Google also
        // accepts them by HTTP Basic authentication.
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            return Http.Reply.json(401, error("invalid_client", "client authentication failed"));
        }
        switch (grant) {
            case "authorization_code" -> {
                Code code = codes.remove(form.getOrDefault("code", ""));
                if (code == null || !code.redirectUri().equals(form.get("redirect_uri"))) {
                    return Http.Reply.json(400, error("invalid_grant", "unknown code or redirect"));
                }
                if (!code.challenge().equals(challenge(form.getOrDefault("code_verifier", "")))) {
                    return Http.Reply.json(400, error("invalid_grant", "PKCE verification failed"));
                }
                Set<String> scopes = tokenScopes ? scopes(form.get("scope")) : code.scopes();
                String refresh = token();
                refreshTokens.put(refresh, scopes);
                return Http.Reply.json(200, issue(refresh, scopes, idToken()));
            }
            case "refresh_token" -> {
                Set<String> granted = refreshTokens.get(form.getOrDefault("refresh_token", ""));
                if (granted == null) {
                    return Http.Reply.json(400, error("invalid_grant", "the refresh token was revoked"));
                }
                Set<String> asked = form.containsKey("scope") ? scopes(form.get("scope")) : granted;
                if (!granted.containsAll(asked)) {
                    return Http.Reply.json(400, error("invalid_scope", "the user did not grant " + asked));
                }
                // No new refresh token comes back here, unlike Microsoft's token endpoint, which
                // returns a fresh refresh token with each refresh.
                return Http.Reply.json(200, issue(null, asked, null));
            }
            case "client_credentials" -> {
                // Any scope is granted here, whereas Microsoft's client-credentials grant requires
                // a scope ending in /.default.
                return Http.Reply.json(200, issue(null, scopes(form.get("scope")), null));
            }
            default -> {
                return Http.Reply.json(400, error("unsupported_grant_type", grant));
            }
        }
    }

    /** Revocation: the refresh token stops working. */
    Http.Reply revoke(Map<String, String> form) {
        refreshTokens.remove(form.getOrDefault("token", ""));
        return Http.Reply.json(200, JSON.createObjectNode());
    }

    /** Whether the request carries an access token this server issued. */
    boolean authorized(String authorization) {
        return authorization != null
                && authorization.startsWith("Bearer ")
                && accessTokens.contains(authorization.substring(7));
    }

    private ObjectNode issue(String refresh, Set<String> scopes, String idToken) {
        String access = token();
        accessTokens.add(access);
        ObjectNode body = JSON.createObjectNode();
        body.put("access_token", access);
        body.put("token_type", "Bearer");
        // Access tokens here stay valid until the server stops, even though the reply says they
        // last 3600 seconds.
        body.put("expires_in", 3600);
        body.put("scope", String.join(" ", scopes));
        if (refresh != null) {
            body.put("refresh_token", refresh);
        }
        if (idToken != null) {
            body.put("id_token", idToken);
        }
        return body;
    }

    /** An unsigned ID token with the user's claims. */
    private String idToken() {
        ObjectNode claims = JSON.createObjectNode();
        user.forEach(claims::put);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Google and Microsoft sign their ID tokens with RS256, so a client that checks the
        // signature will reject this one.
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static ObjectNode claims(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            return (ObjectNode) JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static ObjectNode error(String code, String description) {
        ObjectNode body = JSON.createObjectNode();
        body.put("error", code);
        body.put("error_description", description);
        return body;
    }

    private static Set<String> scopes(String scope) {
        return scope == null || scope.isBlank()
                ? Set.of()
                : new LinkedHashSet<>(Arrays.asList(scope.trim().split("\\s+")));
    }

    private static String challenge(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
