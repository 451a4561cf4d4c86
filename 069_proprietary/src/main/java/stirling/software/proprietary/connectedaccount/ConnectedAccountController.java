/*
 * Lets a signed-in user link their own cloud-drive accounts, list and remove them, and get access
 * tokens for them. Linking takes two requests in order. connect asks the service for an authorize
 * URL and a nonce, and stores the nonce in an HttpOnly cookie. The provider then sends the browser
 * to callback, which passes the code, the state and the cookie nonce to completeConnect and
 * returns a small HTML page that reports the result to the opener window. Access-token requests
 * first turn the requested resource into scopes with scopesFor, then ask the service to mint the
 * token.
 */
package stirling.software.proprietary.connectedaccount;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseCookie;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import stirling.software.common.model.ApplicationProperties;
import stirling.software.proprietary.policy.microsoft.GraphEndpoints;
import stirling.software.proprietary.security.model.User;

/** Consumer OAuth connect flow. */
@RestController
@RequestMapping("/api/v1/connected-accounts")
@RequiredArgsConstructor
@Slf4j
@Tag(
        name = "Connected accounts",
        description = "Users' own OneDrive, SharePoint and Google Drive")
public class ConnectedAccountController {

    /** Must be registered with Stirling's app registration and configured as the callback URI. */
    static final String CALLBACK_PATH = "/api/v1/connected-accounts/callback/";

    /**
     * Carries the nonce from connect to callback; its lifetime matches the service's state
     * lifetime, so both expire together.
     */
    private static final String NONCE_COOKIE = "stirling_connect_nonce";

    private final ConnectedAccountService service;
    private final ApplicationProperties applicationProperties;
    private final GraphEndpoints graphEndpoints;

    /**
     * Returns two things: a provider-id to availability map covering every CloudProvider value,
     * and the caller's own accounts as AccountView, so the refresh token and external id are never
     * serialised.
     */
    @GetMapping
    public ConnectedAccountsResponse list(@AuthenticationPrincipal User user) {
        // Anonymous callers get 401 here, before any service call that needs a user.
        requireUser(user);
        // Availability is exposed per provider so the UI does not present "Connect" buttons that
        // can only fail.
        return new ConnectedAccountsResponse(
                Arrays.stream(CloudProvider.values())
                        .collect(Collectors.toMap(CloudProvider::id, service::isAvailable)),
                service.list(user).stream().map(ConnectedAccountController::view).toList());
    }

    /**
     * Provider ids are parsed by provider(), so an unknown id gives 404 rather than 400.
     */
    @PostMapping("/{provider}/connect")
    public ResponseEntity<Map<String, String>> connect(
            @PathVariable String provider, @AuthenticationPrincipal User user) {
        requireUser(user);
        CloudProvider cloud = provider(provider);
        if (!service.isAvailable(cloud)) {
            // 409, not 400: the request is well formed but the server cannot honour it right now.
            throw new ResponseStatusException(
                    HttpStatus.CONFLICT,
                    cloud.displayName() + " account connections are not set up on this server.");
        }
        // Computed once, so the callback URI and the cookie's secure flag come from the same
        // origin.
        String base = publicBaseUrl();
        ConnectedAccountService.ConnectStart start =
                service.startConnect(user, cloud, callbackUri(base, cloud));

        // SameSite Lax still sends the cookie on the top-level GET redirect back from the
        // provider. Secure is set only when the public base is https, so plain-http deployments
        // still get the cookie back.
        ResponseCookie cookie =
                ResponseCookie.from(NONCE_COOKIE, start.nonce())
                        .httpOnly(true)
                        .secure(base.startsWith("https"))
                        .sameSite("Lax")
                        .path("/")
                        .maxAge(ConnectedAccountService.STATE_LIFETIME)
                        .build();
        return ResponseEntity.ok()
                .header(HttpHeaders.SET_COOKIE, cookie.toString())
                .body(Map.of("authorizationUrl", start.authorizationUrl()));
    }

    /** The exact callback URI each deployment must register with Stirling's OAuth client. */
    @GetMapping("/redirect-uris")
    public Map<String, String> redirectUris(@AuthenticationPrincipal User user) {
        // Uses the same publicBaseUrl and callbackUri as connect, so the listed URIs are exactly
        // the ones connect sends to the provider.
        requireUser(user);
        String base = publicBaseUrl();
        return Arrays.stream(CloudProvider.values())
                .collect(
                        Collectors.toMap(
                                CloudProvider::id, cloud -> callbackUri(base, cloud)));
    }

    /**
     * Takes no authenticated user. The state and the nonce cookie are what link this request to
     * the connect that started it.
     */
    @GetMapping(value = "/callback/{provider}", produces = MediaType.TEXT_HTML_VALUE)
    public ResponseEntity<String> callback(
            @PathVariable String provider,
            @RequestParam(required = false) String code,
            @RequestParam(required = false) String state,
            @RequestParam(required = false) String error,
            @RequestParam(value = "error_description", required = false) String errorDescription,
            @CookieValue(name = NONCE_COOKIE, required = false) String nonce) {
        // Sent on every outcome, success or failure, so a used or stale nonce cannot be presented
        // again from this browser.
        ResponseCookie clearNonce =
                ResponseCookie.from(NONCE_COOKIE, "").path("/").maxAge(Duration.ZERO).build();

        // Stays "unknown" if the path names no known provider; that id then goes into the page
        // payload.
        String providerId = "unknown";
        String status;
        String message;
        try {
            CloudProvider cloud = provider(provider);
            providerId = cloud.id();
            if (error != null) {
                // Only the OAuth error "access_denied" counts as a user cancel; any other error
                // code is shown as a refusal.
                status = "access_denied".equals(error) ? "cancelled" : "error";
                message =
                        "cancelled".equals(status)
                                ? "Sign-in was cancelled."
                                : "The provider refused the sign-in.";
                log.info(
                        "{} sign-in refused: {} {}",
                        providerId,
                        forLog(error),
                        forLog(errorDescription));
            } else if (code == null || state == null) {
                status = "error";
                message = "The sign-in response was incomplete.";
            } else {
                // Any failure in the exchange surfaces as one of the caught exceptions below, so
                // the page always renders instead of returning an error status.
                ConnectedAccount account = service.completeConnect(cloud, state, code, nonce);
                status = "connected";
                message =
                        "Connected "
                                + (account.getEmail() == null ? "" : account.getEmail());
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // Only the log gets the exception text; the page shows the fixed CONNECT_FAILED
            // message.
            log.warn("Connecting a {} account failed: {}", providerId, forLog(e.getMessage()));
            status = "error";
            message = CONNECT_FAILED;
        } catch (ResponseStatusException e) {
            status = "error";
            message = CONNECT_FAILED;
        }

        String returnUrl = publicBaseUrl() + "/settings/connectedAccounts";
        return ResponseEntity.ok()
                .header(HttpHeaders.SET_COOKIE, clearNonce.toString())
                .header(HttpHeaders.CACHE_CONTROL, "no-store")
                .contentType(MediaType.TEXT_HTML)
                .body(callbackPage(providerId, status, message, returnUrl));
    }

    /**
     * The service signals an unknown or foreign id with IllegalArgumentException; both become 404.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> disconnect(
            @PathVariable long id, @AuthenticationPrincipal User user) {
        requireUser(user);
        try {
            service.disconnect(user, id);
        } catch (IllegalArgumentException e) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, e.getMessage());
        }
        return ResponseEntity.noContent().build();
    }

    /**
     * Mint a live access token for the active tool. Owner-scoped: a user can exchange only their
     * own connection, so a caller that knows another user's account id still receives 404.
     *
     * <p>The {@code resource} request only selects scopes for one allow-listed Microsoft or Google
     * origin; the response remains token-only.
     */
    @PostMapping("/{id}/access-token")
    public AccessTokenResponse accessToken(
            @PathVariable long id,
            @RequestBody AccessTokenRequest request,
            @AuthenticationPrincipal User user) {
        requireUser(user);
        // The ownership check runs before any token is minted, so another user's id fails with 404
        // and never reaches the provider.
        ConnectedAccount account =
                service
                        .findOwned(user, id)
                        .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND));
        List<String> scopes = scopesFor(account.cloudProvider(), request.resource());
        try {
            return new AccessTokenResponse(service.accessToken(id, scopes));
        } catch (AccountReconnectRequiredException e) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, e.getMessage());
        } catch (IOException e) {
            throw new ResponseStatusException(HttpStatus.BAD_GATEWAY, e.getMessage());
        }
    }

    List<String> scopesFor(CloudProvider provider, String resource) {
        if (resource == null || resource.isBlank()) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "resource is required");
        }
        if (provider == CloudProvider.GOOGLE) {
            if (!"drive".equals(resource)) {
                throw unsupportedResource();
            }
            return List.of(
                    GoogleOAuthClient.browserScope(
                            applicationProperties.getPremium().getProFeatures().getGoogleDrive()));
        }
        if ("graph".equals(resource)) {
            return List.of("Files.Read.All");
        }
        URI uri;
        try {
            uri = URI.create(resource);
        } catch (IllegalArgumentException e) {
            throw unsupportedResource();
        }
        String origin = origin(uri);
        // Compares origins, not strings, so paths and query strings on either URL do not affect
        // the match.
        if (origin.equals(origin(URI.create(graphEndpoints.graphUrl())))) {
            return List.of("Files.Read.All");
        }
        if (!isSharePoint(uri)) {
            throw unsupportedResource();
        }
        return List.of(origin + "/.default");
    }

    private static ResponseStatusException unsupportedResource() {
        return new ResponseStatusException(HttpStatus.BAD_REQUEST, "unsupported resource");
    }

    /** Official Microsoft national cloud SharePoint suffixes; origin matters, so never prefix-match. */
    private static final Set<String> SHAREPOINT_HOST_SUFFIXES =
            Set.of(".sharepoint.com", ".sharepoint.us", ".sharepoint.de", ".sharepoint.cn");

    /**
     * The suffixes start with a dot, so "sharepoint.com" itself and "xsharepoint.com" do not
     * match. The host is lowercased first, while the scheme must be exactly "https".
     */
    private static boolean isSharePoint(URI uri) {
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        return "https".equals(uri.getScheme()) && SHAREPOINT_HOST_SUFFIXES.stream().anyMatch(host::endsWith);
    }

    private static String origin(URI uri) {
        String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
        return uri.getScheme() + "://" + uri.getHost() + port;
    }

    // The public origin the user's browser reaches, preferring the configured frontend URL.
    private String publicBaseUrl() {
        String configured = applicationProperties.getSystem().getFrontendUrl();
        if (configured != null && !configured.isBlank()) {
            return configured.endsWith("/") ? configured.substring(0, configured.length() - 1) : configured;
        }
        // With no frontend URL configured, the base comes from the current request's context path.
        return ServletUriComponentsBuilder.fromCurrentContextPath().build().toUriString();
    }

    private static String callbackUri(String base, CloudProvider provider) {
        return base + CALLBACK_PATH + provider.id();
    }

    // Internal codes and messages stay out of the rendered page.
    private static final String CONNECT_FAILED = "The account could not be connected.";

    /** Strip control characters from anything we write into a log line. */
    private static String forLog(String value) {
        // Replaces carriage return, line feed and tab with "_" so a provider-supplied value cannot
        // split one log line into several. Null becomes "".
        return value == null ? "" : value.replaceAll("[\\r\\n\\t]", "_");
    }

    /**
     * Converts an unknown id from fromId's IllegalArgumentException into 404.
     */
    private static CloudProvider provider(String id) {
        try {
            return CloudProvider.fromId(id);
        } catch (IllegalArgumentException e) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, e.getMessage());
        }
    }

    private static void requireUser(User user) {
        // Used by every authenticated endpoint to return 401 rather than fail later on a null
        // user.
        if (user == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }
    }

    /** Tenant id of personal Microsoft accounts. */
    private static final String PERSONAL_MICROSOFT_TENANT = "9188040d-6c67-4c5b-b112-36a304b66dad";

    /**
     * personal is true only when the stored tenant equals the personal Microsoft tenant constant;
     * a null tenant gives false.
     */
    static AccountView view(ConnectedAccount account) {
        return new AccountView(
                account.getId(),
                account.getProvider(),
                account.getEmail(),
                account.getDisplayName(),
                account.getStatus(),
                PERSONAL_MICROSOFT_TENANT.equals(account.getTenantId()),
                account.getLastError(),
                account.getCreatedAt());
    }

    static String callbackPage(
            String provider, String status, String message, String returnUrl) {
        // The message is HTML-escaped. Provider and status go into the script payload through
        // jsString, which keeps only lowercase letters and underscores.
        String safeMessage = escape(message == null ? "" : message);
        // Posted to the opener with "*"; the payload carries no secret.
        String payload =
                "{\"source\":\"stirling-connected-account\",\"provider\":\""
                        + jsString(provider)
                        + "\",\"status\":\""
                        + jsString(status)
                        + "\"}";
        // The heading comes only from status and these fixed strings, so it is not escaped.
        String heading =
                "connected".equals(status)
                        ? "Account connected"
                        : "cancelled".equals(status) ? "Sign-in cancelled" : "Couldn't connect";
        // The window closes itself after 400 ms only on success, so error and cancel messages stay
        // on screen. The try/catch keeps an error from the opener access or postMessage inside the
        // script.
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>"
                + heading
                + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"font-family:system-ui,sans-serif;padding:32px\">"
                + "<h1 style=\"font-size:20px\">"
                + heading
                + "</h1>"
                + "<p>"
                + safeMessage
                + "</p>"
                + "<p><a href=\""
                + escape(returnUrl)
                + "\">Back to Stirling</a></p>"
                + "<script>(function(){try{if(window.opener){window.opener.postMessage("
                + payload
                + ",'*');"
                + ("connected".equals(status) ? "setTimeout(function(){window.close();},400);" : "")
                + "}}catch(e){}})();</script>"
                + "</body></html>";
    }

    /**
     * The ampersand is replaced first; otherwise the "&" in "&lt;" would become "&amp;lt;".
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Removes every character outside a to z and underscore, e.g. "Access-Denied" becomes
     * "ccessenied".
     */
    private static String jsString(String text) {
        return text.replaceAll("[^a-z_]", "");
    }

    /**
     * providers tells the UI which Connect buttons can work; accounts holds only the caller's own
     * rows.
     */
    public record ConnectedAccountsResponse(
            Map<String, Boolean> providers, List<AccountView> accounts) {}

    /**
     * A connected account as the UI shows it. The refresh token and external id never leave the
     * server.
     */
    public record AccountView(
            Long id,
            String provider,
            String email,
            String displayName,
            String status,
            boolean personal,
            String lastError,
            LocalDateTime createdAt) {}

    /**
     * resource is "drive", "graph" or a Microsoft URL, as accepted by scopesFor.
     */
    public record AccessTokenRequest(String resource) {}

    /**
     * The only field returned is the token itself.
     */
    public record AccessTokenResponse(String accessToken) {}
}
