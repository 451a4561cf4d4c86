/*
 * Drives the SCIM v2 Users routes with the bearer token from HostTest. One test creates, filters,
 * patches, replaces and deletes a user, and the other covers refusals. scim(path) builds a request
 * carrying the token and a JSON content type. scim(method, path, body) sends it with the body
 * written as JSON, or with no body when body is null.
 */
package stirling.software.proprietary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ScimUsersTest extends HostTest {

    HttpRequest.Builder scim(String path) {
        return HttpRequest.newBuilder(URI.create(url("/api/v1/scim/v2/Users" + path)))
                .header("Authorization", "Bearer " + SCIM_TOKEN)
                .header("Content-Type", "application/json");
    }

    HttpResponse<String> scim(String method, String path, Object body) throws Exception {
        // HttpRequest.Builder.method allows any verb, which PATCH needs here because the builder
        // has no shortcut for it.
        return send(scim(path).method(method, body == null
                ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body))).build());
    }

    @Test
    void provisionFindDeactivateAndDeleteAUser() throws Exception {
        var created = scim("POST", "", Map.of("userName", "scim.alice", "active", true));
        assertEquals(201, created.statusCode(), created.body());
        String id = json(created).path("id").asString();

        // The filter is URL-encoded userName eq "SCIM.ALICE" (%20 is a space, %22 a quote). It
        // finds the user created as scim.alice, so the match ignores case.
        var found = scim("GET", "?filter=userName%20eq%20%22SCIM.ALICE%22", null);
        assertEquals(1, json(found).path("totalResults").asInt());
        // Creating the same userName again gives 409.
        assertEquals(409, scim("POST", "", Map.of("userName", "scim.alice")).statusCode());

        // The op is written "Replace" with a capital letter, and the route still applies it,
        // setting active to false.
        var patched = scim("PATCH", "/" + id, Map.of("Operations",
                List.of(Map.of("op", "Replace", "path", "active", "value", false))));
        assertFalse(json(patched).path("active").asBoolean());
        // A deactivated user can no longer sign in.
        assertEquals(401, send(as("scim.alice", "x", "/api/v1/connected-accounts").GET().build()).statusCode());

        var renamed = scim("PUT", "/" + id, Map.of("userName", "scim.alice2"));
        assertEquals("scim.alice2", json(renamed).path("userName").asString());

        assertEquals(204, scim("DELETE", "/" + id, null).statusCode());
        // After DELETE, GET still returns the user, now with active false, so delete leaves an
        // inactive record behind.
        assertFalse(json(scim("GET", "/" + id, null)).path("active").asBoolean());
    }

    @Test
    void requestsWithoutTheTokenAndChangesToAdminsAreRefused() throws Exception {
        var anonymous = send(HttpRequest.newBuilder(URI.create(url("/api/v1/scim/v2/Users"))).build());
        assertEquals(401, anonymous.statusCode());
        var wrong = send(HttpRequest.newBuilder(URI.create(url("/api/v1/scim/v2/Users")))
                .header("Authorization", "Bearer " + SCIM_TOKEN + "x").build());
        assertEquals(401, wrong.statusCode());
        // A signed-in host user is not a SCIM client either.
        assertEquals(401, getJson("/api/v1/scim/v2/Users").statusCode());

        // The admin's SCIM id is looked up through a userName filter, so that the DELETE below
        // targets that user.
        var admin = json(scim("GET", "?filter=userName%20eq%20%22admin%22", null)).path("Resources").path(0);
        var refused = scim("DELETE", "/" + admin.path("id").asString(), null);
        assertEquals(403, refused.statusCode());
        // A displayName "co" filter gives 400, and so does a userName containing a space.
        assertEquals(400, scim("GET", "?filter=displayName%20co%20%22a%22", null).statusCode());
        assertEquals(400, scim("POST", "", Map.of("userName", "a b")).statusCode());
    }
}
