/*
 * Tests AuthUtils.checkAuthorizations with an authz claim that subscribes one organization to
 * application LTZ over a single bounding area. claim() parses the JSON and runs it through
 * AuthzInfoSubClaimAdapter, so each test gets the AuthzInfo list the adapter produces. Requested
 * boxes are checked for the envelope returned or for the refusal.
 */
package com.landetia.ds.ltg.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.landetia.ds.ltg.dto.LonLatBoundingBox;
import com.landetia.platform.auth.resource.VaiUnauthorizedException;

import com.nimbusds.jose.shaded.json.parser.JSONParser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Envelope;

/**
 * The "authz" claim of a token, as the JWT decoder converts it, checked against requested boxes.
 */
class AuthUtilsTest {

    /**
     * The subscribed area runs from lower-left (10, -10) to upper-right (20, 0), that is longitude
     * 10 to 20 and latitude -10 to 0.
     */
    static final String AUTHZ = "[{\"organization\":{\"code\":\"acme\"},"
            + "\"applicationSubscription\":{\"applicationCode\":\"LTZ\",\"description\":\"\"},"
            + "\"viewContextSubscriptions\":[{\"description\":\"\",\"viewViewContext\":{\"boundingArea\":"
            + "{\"lowerLeftX\":10.0,\"lowerLeftY\":-10.0,\"upperRightX\":20.0,\"upperRightY\":0.0}}}]}]";

    @SuppressWarnings("unchecked")
    static List<AuthzInfo> claim() throws Exception {
        // Permissive mode parses the text into JSON objects and arrays, which the adapter then
        // converts under the "authz" key.
        Object authz = new JSONParser(JSONParser.MODE_PERMISSIVE).parse(AUTHZ);
        Map<String, Object> claims = new AuthzInfoSubClaimAdapter().convert(Map.of("sub", "user", "authz", authz));
        return (List<AuthzInfo>) claims.get(AuthzInfoSubClaimAdapter.AUTHZ_CLAIM);
    }

    static LonLatBoundingBox box(double left, double bottom, double right, double top) {
        return LonLatBoundingBox.builder().left(left).bottom(bottom).right(right).top(top).build();
    }

    @Test
    void boxInsideTheSubscriptionIsQueriedAsRequested() throws Exception {
        // The lower-case "ltz" still matches the claim's LTZ, and a box inside the area comes back
        // unchanged.
        Envelope env = AuthUtils.checkAuthorizations(claim(), box(11.7, -4.5, 12.2, -4.0), "ltz")
                .getEnvelopeInternal();
        assertEquals(new Envelope(11.7, 12.2, -4.5, -4.0), env);
    }

    @Test
    void missingBoxGivesTheWholeSubscribedArea() throws Exception {
        // An empty box falls back to the whole subscribed area: x 10 to 20, y -10 to 0.
        Envelope env = AuthUtils.checkAuthorizations(claim(), new LonLatBoundingBox(), "ltz").getEnvelopeInternal();
        assertEquals(new Envelope(10, 20, -10, 0), env);
    }

    @Test
    void boxOutsideOrOtherApplicationIsRefused() throws Exception {
        List<AuthzInfo> authz = claim();
        // Box 19 to 21 by -1 to 1 crosses the area's east and north edges, so even a partial
        // overlap is refused.
        assertEquals("Requests are outside the authorized area(s)", assertThrows(VaiUnauthorizedException.class,
                () -> AuthUtils.checkAuthorizations(authz, box(19, -1, 21, 1), "ltz")).getMessage());
        // A box inside the area is still refused for an application the claim does not cover.
        assertThrows(VaiUnauthorizedException.class,
                () -> AuthUtils.checkAuthorizations(authz, box(11.7, -4.5, 12.2, -4.0), "other"));
    }
}
