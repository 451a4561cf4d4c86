/*
 * Exercises the doctor's own resources and the admin's doctor, user, rate, analytics and
 * integration resources over HTTP. newDoctor() gives a pair whose first element is used as the
 * doctor id in requests and whose second is the email passed to tokenWithPassword to sign in.
 * Onboarding calls go through integration(), which carries the integration API key in a header
 * instead of a sign-in token. Error cases compare the exact status and message.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralor.onerx.service.util.AesUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The doctor's own resources (schedules, appointments, call summary, earning, fraud consent) and
 * the admin's doctor, user, earning-rate, analytics and onboarding-integration resources.
 */
class DoctorResourcesTest extends OnerxTest {

    @Test
    void doctorSetsAWeeklyScheduleThatTheAppointmentSearchesRead() throws Exception {
        // doctor[0] is the doctor id used in request bodies, and doctor[1] is the email used to
        // sign in.
        final String[] doctor = newDoctor();
        final String token = tokenWithPassword(doctor[1]);
        // A schedule without scheduleType fails validation before anything else is stored.
        assertEquals("scheduleType: Schedule type is required (WEEKLY or SPECIFIC_DATE)", error(400, post(token,
                API + "/schedules", "{\"available\":true,\"startTime\":\"09:00\",\"endTime\":\"12:00\"}")));
        ok(post(token, API + "/schedules", "{\"scheduleType\":\"WEEKLY\",\"startTime\":\"09:00\",\"endTime\":\"12:00\","
                + "\"daysOfWeek\":[\"MONDAY\"],\"available\":true,\"slotDurationMinutes\":15}"));
        // The fetch response is parsed directly without ok(). Only the first stored schedule is
        // checked.
        final JsonNode schedules = json.readTree(post(token, API + "/schedules/fetch", "{}").body());
        assertEquals("WEEKLY", schedules.path(0).path("type").asText());
        assertEquals("09:00", schedules.path(0).path("startTime").asText());

        final String admin = admin();
        // Availability needs a doctorId; an empty body is refused.
        assertEquals("Doctor ID is required", error(400, post(admin, API + "/appointments/availability", "{}")));
        ok(post(admin, API + "/appointments/availability", "{\"doctorId\":\"" + doctor[0] + "\"}"));
        // The new doctor has a schedule but no appointments, so the search counts 0.
        assertEquals(0, ok(post(admin, API + "/appointments/search", "{\"limit\":5,\"offset\":0,\"doctorId\":\""
                + doctor[0] + "\"}")).path("recordsTotal").asInt());
    }

    @Test
    void doctorReadsItsCallSummaryEarningAndConsent() throws Exception {
        final String[] doctor = newDoctor();
        final String token = tokenWithPassword(doctor[1]);
        // The call summary is nested under data.periods, and a new doctor has no calls today.
        final JsonNode today = ok(get(token, API + "/doctors/me/call-summary")).path("data").path("periods").path("today");
        assertEquals(0, today.path("calls").asInt());

        // The earning summary needs a month; without yearMonth it is a 400.
        assertEquals("Month is required", error(400, get(token, API + "/doctor-earning/me/summary")));
        // For a future month the summary still answers, with the doctor's email and nothing
        // approved.
        final JsonNode earning = ok(get(token, API + "/doctor-earning/me/summary?yearMonth=2026-12"));
        assertEquals(doctor[1], earning.path("email").asText());
        assertEquals(0, earning.path("totalApproved").asInt());

        final JsonNode consent = ok(get(token, API + "/doctor-fraud/consent/status")).path("data");
        // A new doctor has not given fraud consent.
        assertFalse(consent.path("consentGiven").asBoolean());

        final JsonNode state = ok(get(token, API + "/doctors/session-state")).path("data");
        // pendingOffers is an array even when the doctor has no offers.
        assertTrue(state.path("pendingOffers").isArray());
        // Doctors' own resources are no admin's: the admin has no doctor id.
        assertEquals(403, get(admin(), API + "/doctors/me/call-summary").statusCode());
    }

    @Test
    void adminCreatesAUserWithAStrongPassword() throws Exception {
        final String admin = admin();
        final String n = unique();
        // The password is left as %s and filled in by String.format, so one body serves the weak,
        // strong and duplicate attempts.
        final String body = "{\"name\":\"Uma N\",\"email\":\"uma" + n + "@example.com\",\"mobile\":\"94" + n
                + "\",\"roleName\":\"ONE_RX_ADMIN\",\"password\":\"%s\"}";
        // A body with only an email is refused for the blank phone first.
        assertEquals("Phone number cannot be blank", error(400, post(admin, API + "/users", "{\"email\":\"uma" + n
                + "@example.com\"}")));
        // "weak" fails the password format rule.
        assertEquals("Password format is in correct.", error(400, post(admin, API + "/users", String.format(body, "weak"))));
        final String id = ok(post(admin, API + "/users", String.format(body, "Secret#123"))).path("data").path("id").asText();
        // The password is kept as a one-way hash: the key of the stored secrets does not give it back.
        assertNotEquals("Secret#123", AesUtil.decrypt(userRepository.findById(id).orElseThrow(AssertionError::new).getPassword()));
        assertEquals("Uma N", ok(get(admin, API + "/users/" + id)).path("data").path("name").asText());
        // Searching by the email prefix finds the new user first.
        final JsonNode found = ok(post(admin, API + "/users/search", "{\"limit\":5,\"offset\":0,\"searchText\":\"uma" + n + "\"}"));
        assertEquals(id, found.path("data").path("items").path(0).path("id").asText());
        // Posting the same email and mobile again is refused as a duplicate.
        assertEquals("A user with this email or mobile already exists",
                error(400, post(admin, API + "/users", String.format(body, "Secret#123"))));
        // The new user signs in with the password given.
        final HttpResponse<String> login = send(HttpRequest.newBuilder(uri(API + "/auth/login")).header("Authorization",
                "Basic " + java.util.Base64.getEncoder().encodeToString(("uma" + n + "@example.com:Secret#123").getBytes()))
                .POST(HttpRequest.BodyPublishers.noBody()));
        // HTTP Basic login with the new email and password must succeed. The response body is
        // printed on failure.
        assertEquals(200, login.statusCode(), login.body());
    }

    @Test
    void adminSetsAVendorsPayoutRateOncePerMonth() throws Exception {
        final String admin = admin();
        final String vendor = "v" + unique();
        ok(post(admin, API + "/vendors", "{\"id\":\"" + vendor + "\",\"name\":\"Vendor " + vendor + "\"}"));
        // The rate body is left open so the mode can be left out or added below. FIXED:audio=30
        // sets a fixed 30.
        final String rate = "{\"vendorId\":\"" + vendor + "\",\"effectiveFromMonth\":\"2027-01\",\"rateSpec\":\"FIXED:audio=30\"";
        // Without mode the request is refused, because it is unclear whether it adds a rate or
        // corrects one.
        assertEquals("Say whether this adds a new rate or fixes one that is already there",
                error(400, post(admin, API + "/doctor-earning/rates", rate + "}")));
        // Adding with mode CHANGE stores the rate, and its history entry describes it as 30 per
        // approval.
        final JsonNode saved = ok(post(admin, API + "/doctor-earning/rates", rate + ",\"mode\":\"CHANGE\"}"));
        assertEquals("30 per approval", saved.path("history").path(0).path("description").asText());
        // A second CHANGE starting in the same month is refused; only one rate may start each
        // month.
        assertEquals("A rate already starts 2027-01. Fix that one instead of adding another.",
                error(400, post(admin, API + "/doctor-earning/rates", rate + ",\"mode\":\"CHANGE\"}")));
        // Other tests add vendors too, so every card is scanned for this vendor rather than
        // reading a fixed index.
        boolean listed = false;
        for (JsonNode card : ok(get(admin, API + "/doctor-earning/rates"))) {
            listed |= vendor.equals(card.path("vendorId").asText());
        }
        assertTrue(listed);
        // The earning search also needs a month.
        assertEquals("Month is required", error(400, post(admin, API + "/doctor-earning/search", "{}")));
    }

    @Test
    void onboardingCreatesADoctorWithTheIntegrationKey() throws Exception {
        final String n = unique();
        final String body = "{\"firstName\":\"Ira\",\"lastName\":\"Das\",\"email\":\"ira" + n + "@example.com\",\"phone\":\"93" + n
                + "\",\"speciality\":\"General Physician\",\"gender\":\"F\",\"vendorId\":\"onerx\"";
        // A wrong API key is refused with 403 before the body is validated.
        assertEquals("Invalid api key", error(403, integration("wrong", "POST", "/integration/doctors", body + "}")));
        // With the right key, a body missing doctorId is refused with 400.
        assertEquals("doctorId cannot be blank",
                error(400, integration("local-integration-key", "POST", "/integration/doctors", body + "}")));
        // The full body adds doctorId, a signature, the onboarding id, the creator and languages,
        // and is accepted.
        final JsonNode doctor = ok(integration("local-integration-key", "POST", "/integration/doctors", body
                + ",\"doctorId\":\"int-" + n + "\",\"signatureUrl\":\"http://127.0.0.1/sig.png\",\"onboardDoctorId\":\"ob-" + n
                + "\",\"createdBy\":\"onboarding\",\"supportedLanguages\":[\"en\"]}"));
        assertEquals("int-" + n, doctor.path("data").path("doctorId").asText());
        // The admin can then read the new doctor by the doctorId given at onboarding.
        assertEquals("Ira", ok(get(admin(), API + "/doctors/int-" + n)).path("data").path("firstName").asText());
        // The vendor lookup searches with a length of 5, and its first value is the vendor id used
        // when the doctor was created.
        final JsonNode vendors = ok(integration("local-integration-key", "GET", "/integration/vendors?vendorSearch=pool&length=5", null));
        assertEquals("onerx", vendors.path(0).path("value").asText());
    }

    @Test
    void adminReadsTheDoctorListsAndAnalytics() throws Exception {
        final String admin = admin();
        final String[] doctor = newDoctor();
        // Auto-suggest with no parameters is refused as an empty request.
        assertEquals("Empty autosuggest search request payload", error(400, get(admin, API + "/doctors/auto-suggest")));
        // The search is filtered by vendor and must count at least the doctor just created.
        final JsonNode found = ok(post(admin, API + "/doctors/search", "{\"limit\":5,\"offset\":0,\"vendorId\":\"onerx\"}"));
        assertTrue(found.path("recordsTotal").asInt() > 0, found.toString());
        // The very large length keeps the new doctor from being cut off the suggestion list.
        final String suggested = ok(get(admin, API + "/doctors/auto-suggest?searchText=Dev&vendorId=onerx&length=100000")).toString();
        assertTrue(suggested.contains(doctor[0]), suggested);
        assertTrue(ok(get(admin, API + "/doctor-analytics/performance?doctor=" + doctor[0])).path("data").isArray());
        assertTrue(ok(get(admin, API + "/specializations")).path("data").isArray());
    }

    /**
     * Sends a request with the integration API key as a header. A null body is sent as no body,
     * and the HTTP method is passed as text.
     */
    private HttpResponse<String> integration(final String key, final String method, final String path, final String body)
            throws Exception {
        return send(HttpRequest.newBuilder(uri(API + path)).header("x-1rx-integration-api-key", key)
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)));
    }
}
