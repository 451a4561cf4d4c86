/*
 * Exercises the prescription flow and its side lists over the JSON API. Each test builds its
 * vendor ids, order ids and phone numbers from unique(), so rows left by earlier runs do not
 * collide. The main test follows one order from start to end: the vendor creates it, the admin
 * makes the scheduler's assign call, the doctor signs in, sees the offer and approves it, and then
 * the vendor status, the PDF download and the audit all show that approval. The other tests check
 * validation messages and check that stored names come back from the suggest or lookup endpoints.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * A vendor's order becomes a prescription that the scheduler offers to a doctor, who approves it;
 * the master lists a prescription is written from; diagnosis reports; one-time lists; cart requests.
 */
class PrescriptionResourcesTest extends OnerxTest {

    @Test
    void vendorOrderIsOfferedToADoctorWhoApprovesIt() throws Exception {
        // vendorToken tries the seeded key first and makes a new key only when that token request
        // fails, so the test runs on either a fresh or a reused database.
        final String vendor = vendorToken();
        final String n = unique();
        // The order id and the "97"+n phone both come from one unique() value, so a rerun never
        // reuses an existing pharmacy order id.
        final String orderId = "PO-" + n;
        final HttpResponse<String> order = post(vendor, API + "/orders", "{\"pharmacyOrderId\":\"" + orderId + "\",\"type\":\"RX\","
                + "\"customer\":{\"name\":\"Ravi\",\"phone\":\"97" + n + "\"},\"patients\":[{\"name\":\"Ravi K\",\"age\":40,"
                + "\"gender\":\"M\",\"phone\":\"97" + n + "\",\"complains\":[\"fever\"]}]}");
        // The order is accepted with 202, not 200, so ok() cannot check it. Its myrxReferenceId is
        // the prescription id used in every later call.
        assertEquals(202, order.statusCode(), order.body());
        final String rxId = json.readTree(order.body()).path("data").path("myrxReferenceId").asText();

        // The scheduler engine offers it to a doctor.
        final String[] doctor = newDoctor();
        final String admin = admin();
        // With no vendor and no doctors the assign call is refused. The second call names only the
        // new doctor, so the offer can reach only that account.
        assertEquals("Empty doctor List send in the assignment request",
                error(400, post(admin, API + "/scheduler/assign-rx", "{\"prescription_id\":\"" + rxId + "\"}")));
        ok(post(admin, API + "/scheduler/assign-rx", "{\"prescription_id\":\"" + rxId + "\",\"vendor\":\"onerx\",\"doctors\":[\""
                + doctor[0] + "\"]}"));
        final String token = tokenWithPassword(doctor[1]);
        // The count is exactly 1 because the doctor was created moments ago and has had no other
        // offer.
        assertEquals(1, ok(get(token, API + "/notifications/count")).path("data").asInt());
        final JsonNode offers = ok(post(token, API + "/notifications/search", "{\"limit\":5,\"offset\":0}"));
        assertEquals(rxId, offers.path("data").path(0).path("prescriptionId").asText(), offers.toString());

        // Hold without a reason is refused before the approval, so the prescription is still open
        // when Approved is sent.
        assertEquals("Reason is required to hold a prescription",
                error(400, put(token, API + "/prescriptions/" + rxId + "/status", "{\"status\":\"Hold\"}")));
        ok(put(token, API + "/prescriptions/" + rxId + "/status", "{\"status\":\"Approved\"}"));
        assertEquals("Approved", ok(get(token, API + "/prescriptions/" + rxId)).path("data").path("status").asText());
        // The vendor's own status endpoint, keyed by its pharmacy order id, shows the doctor's
        // decision on the same order.
        assertEquals("Approved", ok(get(vendor, API + "/orders/" + orderId + "/status")).path("data").path("status").asText());
        // The download is read as bytes so its first four bytes can be compared with the PDF file
        // signature. new String uses the platform charset here, which is enough for these ASCII
        // bytes.
        final HttpResponse<byte[]> pdf = http.send(HttpRequest.newBuilder(uri(API + "/prescriptions/" + rxId + "/download"))
                .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, pdf.statusCode());
        assertEquals("%PDF", new String(pdf.body(), 0, 4));
        // The admin reads the audit, which links the prescription id back to the vendor's order
        // id.
        final JsonNode audit = ok(get(admin, API + "/prescriptions/" + rxId + "/audit")).path("data");
        assertEquals(orderId, audit.path("pharmacyOrderId").asText());
        // Once taken, the offer is gone from the doctor's list.
        assertEquals(0, ok(get(token, API + "/notifications/count")).path("data").asInt());
        // An unknown id is refused on cancel. This check does not depend on any state from the
        // steps above.
        assertEquals("Invalid prescription id", error(400, post(admin, API + "/scheduler/cancel-rx",
                "{\"prescription_id\":\"no-such-rx\"}")));
    }

    @Test
    void masterListsSuggestWhatWasAdded() throws Exception {
        final String admin = admin();
        final String n = unique();
        // Each row holds the path, the JSON field name, a name prefix ending in a space, and the
        // message expected for an empty body.
        final String[][] lists = {
                { "/diagnosis", "diagnosisName", "Dengue ", "Diagnosis name is required" },
                { "/advises", "advise", "Rest ", "Advise is required" },
                { "/tests", "testName", "CBC ", "Test name is required" },
                { "/symptoms", "symptomName", "Cough ", "Symptom name is required" } };
        for (String[] list : lists) {
            assertEquals(list[3], error(400, post(admin, API + list[0], "{}")));
            final String name = list[2] + n;
            assertEquals(name, ok(post(admin, API + list[0], "{\"" + list[1] + "\":\"" + name + "\"}")).path("data")
                    .path(list[1]).asText());
            // The space is encoded as %20 by hand because URI.create rejects a raw space. For
            // example, "Dengue 00001234" becomes "Dengue%2000001234".
            final String suggested = ok(get(admin, API + list[0] + "/auto-suggest?search=" + name.replace(" ", "%20"))).toString();
            // The whole reply is searched as text, so the check holds whatever shape the
            // suggestion list has.
            assertTrue(suggested.contains(name), list[0] + ": " + suggested);
        }
    }

    @Test
    void diagnosisReportsFollowThePatientsPhoneWhereTheVendorEnablesThem() throws Exception {
        final String admin = admin();
        final String n = unique();
        // The vendor is new in each run, so its report feature has not been enabled yet and the
        // first report post must be refused.
        final String vendorId = "v" + n;
        assertEquals("Vendor id and name are required", error(400, post(admin, API + "/vendors", "{}")));
        ok(post(admin, API + "/vendors", "{\"id\":\"" + vendorId + "\",\"name\":\"Vendor " + n + "\"}"));
        // The API key is exchanged for a bearer token, the same way vendorToken does it for the
        // pool vendor.
        final String key = ok(post(admin, API + "/vendors/" + vendorId + "/generate-api-key", "")).path("data").asText();
        final String vendor = ok(post(null, API + "/auth/generate-token", "{\"User\":\"" + key + "\"}")).path("token").asText();
        final String report = "{\"reports\":[{\"reportId\":\"r" + n + "\",\"name\":\"CBC\",\"phone\":\"97" + n
                + "\",\"reportUrl\":\"http://127.0.0.1/cbc.pdf\"}]}";
        assertEquals("Diagnosis reports are not enabled for vendor " + vendorId
                + ". Set the enable.diagnostics.report.feature property to true.",
                error(400, post(vendor, API + "/diagnosis-reports", report)));
        // Once this property is true, the same report body is accepted.
        ok(put(admin, API + "/vendors/" + vendorId + "/properties",
                "{\"properties\":[{\"propertyName\":\"enable.diagnostics.report.feature\",\"propertyValue\":\"true\"}]}"));
        ok(post(vendor, API + "/diagnosis-reports", report));

        final HttpResponse<String> order = post(vendor, API + "/orders", "{\"pharmacyOrderId\":\"PO-" + n + "\",\"type\":\"RX\","
                + "\"customer\":{\"name\":\"Ravi\",\"phone\":\"97" + n + "\"},\"patients\":[{\"name\":\"Ravi K\",\"age\":40,"
                + "\"gender\":\"M\",\"phone\":\"97" + n + "\"}]}");
        // The order answer is not checked with ok(). Its myrxReferenceId is enough to look up
        // reports by prescription.
        final String rxId = json.readTree(order.body()).path("data").path("myrxReferenceId").asText();
        final JsonNode reports = ok(get(vendor, API + "/diagnosis-reports/prescription/" + rxId));
        // The report never named the order, so it reaches the prescription only through the shared
        // "97"+n phone number.
        assertEquals("http://127.0.0.1/cbc.pdf", reports.path(0).path("reportUrl").asText(), reports.toString());
        // The vendor cancels its order.
        ok(put(vendor, API + "/orders/PO-" + n + "/cancel", "{}"));
        // After the cancel, the vendor's status lookup by pharmacy order id reads CANCELLED.
        assertEquals("CANCELLED", ok(get(vendor, API + "/orders/PO-" + n + "/status")).path("data").path("status").asText());
    }

    @Test
    void oneTimeListsAndVendorPropertyNamesAreSuggested() throws Exception {
        final String admin = admin();
        // Only the shape is checked, so an empty SPECIALIZATION list would still pass.
        assertTrue(ok(get(admin, API + "/onetimes/SPECIALIZATION")).path("data").isArray());
        final JsonNode names = ok(get(admin, API + "/onetimes/suggest/allow.call"));
        // The prefix allow.call must return allow.call.me.later as the first suggestion.
        assertEquals("allow.call.me.later", names.path(0).asText(), names.toString());
    }

    @Test
    void cartRequestsAreListedAndAnUnknownOneIsNotFound() throws Exception {
        final String admin = admin();
        // This list comes back as a bare JSON array, not wrapped in data like the other answers.
        assertTrue(ok(get(admin, API + "/cart-requests")).isArray());
        assertEquals("Cart request no-such-cart not found.", error(404, get(admin, API + "/cart-requests/no-such-cart")));
        // An admin token is refused here with 400, not 403.
        assertEquals("create-cart must be called with a vendor's credentials.",
                error(400, post(admin, API + "/orders/create-cart", "{}")));
    }
}
