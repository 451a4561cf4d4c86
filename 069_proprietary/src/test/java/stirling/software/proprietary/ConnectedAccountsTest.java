/*
 * Drives the connected-accounts routes over HTTP against the running host. It connects Google and
 * Microsoft accounts through HostTest.connect, lists them, mints access tokens for named resources
 * and disconnects them. The provider URLs point at the local cloud that HostTest starts, so
 * consent redirects, profiles and tokens come from there. The second test checks two refusals: a
 * callback without the nonce cookie set at the start of the flow, and any call made without Basic
 * sign-in.
 */
package stirling.software.proprietary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectedAccountsTest extends HostTest {

    @Test
    void connectListMintATokenAndDisconnect() throws Exception {
        var uris = json(getJson("/api/v1/connected-accounts/redirect-uris"));
        // The redirect URI is the host's own callback route, which contains the random port, so it
        // is compared against url(...) and not a fixed string.
        assertEquals(url("/api/v1/connected-accounts/callback/google"), uris.path("google").asString());

        long id = connect("google");
        var listed = json(getJson("/api/v1/connected-accounts"));
        assertTrue(listed.path("providers").path("google").asBoolean());
        // The email is taken from the provider profile that the local cloud serves for the
        // connected account.
        assertEquals("drive.user@example.test", listed.path("accounts").path(0).path("email").asString());

        var token = postJson("/api/v1/connected-accounts/" + id + "/access-token", Map.of("resource", "drive"));
        assertEquals(200, token.statusCode(), token.body());
        // "drive" is a short resource name that the host accepts. The full URL on the next
        // assertion is not accepted and gives 400.
        assertFalse(json(token).path("accessToken").asString().isBlank());
        // Only allow-listed resources get a token.
        assertEquals(400, postJson("/api/v1/connected-accounts/" + id + "/access-token",
                Map.of("resource", "https://evil.example.test")).statusCode());

        // The first DELETE removes the account and answers 204. Repeating it finds nothing and
        // gives 404, so a second disconnect does not report success.
        assertEquals(204, send(as(ADMIN, PASSWORD, "/api/v1/connected-accounts/" + id).DELETE().build()).statusCode());
        assertEquals(404, send(as(ADMIN, PASSWORD, "/api/v1/connected-accounts/" + id).DELETE().build()).statusCode());
    }

    @Test
    void aCallbackFromAnotherBrowserOrWithoutSignInIsRefused() throws Exception {
        var start = send(as(ADMIN, PASSWORD, "/api/v1/connected-accounts/microsoft/connect")
                .POST(HttpRequest.BodyPublishers.noBody()).build());
        // The authorization URL leads to the local cloud's consent endpoint, which answers with a
        // redirect to the host's callback. HttpClient does not follow redirects by default, so the
        // Location header can be read here.
        var consent = send(HttpRequest.newBuilder(URI.create(json(start).path("authorizationUrl").asString())).build());
        String callback = consent.headers().firstValue("Location").orElseThrow();

        // No nonce cookie: the callback is not bound to the browser that started it.
        var page = send(HttpRequest.newBuilder(URI.create(callback)).build());
        // A refused callback still comes back as a page whose text says so, rather than as an HTTP
        // error, which is why the body is searched.
        assertTrue(page.body().contains("Couldn't connect"), page.body());
        // A declined consent reads as cancelled.
        var declined = send(HttpRequest.newBuilder(URI.create(
                url("/api/v1/connected-accounts/callback/microsoft?error=access_denied"))).build());
        assertTrue(declined.body().contains("Sign-in cancelled"));
        // The routes need a signed-in user.
        assertEquals(401, send(HttpRequest.newBuilder(URI.create(url("/api/v1/connected-accounts"))).build()).statusCode());
    }

    @Test
    void aRefusedScopeLeavesTheAccountConnected() throws Exception {
        long id = connect("microsoft");
        var first = postJson("/api/v1/connected-accounts/" + id + "/access-token", Map.of("resource", "graph"));
        assertEquals(200, first.statusCode(), first.body());
        assertNotNull(json(first).path("accessToken").asString());
        // A scope the user never granted is refused without disconnecting the account.
        var sharePoint = postJson("/api/v1/connected-accounts/" + id + "/access-token",
                Map.of("resource", "https://contoso.sharepoint.com/sites/x"));
        // The refused scope gives 502. The loop below then confirms that the account's status is
        // still CONNECTED.
        assertEquals(502, sharePoint.statusCode());
        var status = json(getJson("/api/v1/connected-accounts")).path("accounts");
        // Only the entry with this id is checked, and any other accounts in the list are skipped.
        for (var account : status) {
            if (account.path("id").asLong() == id) {
                assertEquals("CONNECTED", account.path("status").asString());
            }
        }
    }
}
