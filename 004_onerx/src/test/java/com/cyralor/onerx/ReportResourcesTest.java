/*
 * Checks the report and analytics endpoints with the admin token. It also checks the report
 * builder's call-back, which is signed by an x-1rx-integration-api-key header instead of a bearer
 * token. A report request is expected to come back FAILED at once because no report builder is
 * configured, and the call-back then checks the key before it checks the body. The doctor summary
 * test writes statistics rows directly through the repository so the paging filter has rows to
 * find.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralor.onerx.service.entity.analytics.DoctorStatisticsEntity;
import com.cyralor.onerx.service.repository.analytics.DoctorStatisticsEntityRepository;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reports (requests for the report builder and its call-back), the analytics counts and the
 * order reconciliation.
 */
class ReportResourcesTest extends OnerxTest {

    /**
     * Used only to seed rows for the doctor summary. Those rows stay in the database after the
     * test.
     */
    @Autowired
    private DoctorStatisticsEntityRepository statistics;

    @Test
    void reportRequestEndsFailedWhereNoReportBuilderIsDeployedAndTheCallBackNeedsItsKey() throws Exception {
        final String admin = admin();
        final HttpResponse<String> requested = post(admin, API + "/reports/call-audit-gaps/requests", "{}");
        // The request comes back with 202, and the same answer already carries the FAILED status.
        assertEquals(202, requested.statusCode(), requested.body());
        final JsonNode request = json.readTree(requested.body());
        assertEquals("FAILED", request.path("status").asText());
        assertEquals("Report builder is not configured here (reporting.lambda.function)", request.path("errorMessage").asText());
        // The new id must appear in the request list, which shows the failed request was stored.
        assertTrue(ok(get(admin, API + "/reports/requests")).toString().contains(request.path("id").asText()));

        final String path = API + "/integration/reports/requests/" + request.path("id").asText() + "/status";
        // With no key header the call-back answers 403 before it reads the body. With the local
        // key, the body is checked first for a status and then, for COMPLETED, for a file key.
        assertEquals("Missing api key", error(403, callback(null, path, "{\"status\":\"COMPLETED\"}")));
        assertEquals("status is required", error(400, callback("local-integration-key", path, "{}")));
        assertEquals("COMPLETED needs the file key",
                error(400, callback("local-integration-key", path, "{\"status\":\"COMPLETED\"}")));
    }

    @Test
    void analyticsCountAVendorsOrdersByDay() throws Exception {
        final String admin = admin();
        // Without a vendorId the cancellation count is refused with 400.
        assertEquals("No vendor Selected", error(400, post(admin, API + "/analytics/order-cancellation", "{\"type\":\"D\"}")));
        final JsonNode queue = ok(post(admin, API + "/analytics/doctor-queue", "{\"vendorId\":\"onerx\",\"type\":\"D\",\"duration\":7}"));
        assertTrue(queue.path("data").size() > 0, queue.toString());
        assertTrue(queue.path("data").path(0).has("less10"));
        assertTrue(ok(post(admin, API + "/analytics/order-timeline/count", "{\"vendorId\":\"onerx\",\"type\":\"D\"}"))
                .path("data").isArray());
        // Here a missing vendorId comes back with 200 and an error field, unlike the 400 answers
        // above.
        assertEquals("vendorId is required", ok(post(admin, API + "/reports/summary/doctors", "{}")).path("error").asText());
        // The search text is unique to this run, so it matches no webhook and the total is 0.
        assertEquals(0, ok(post(admin, API + "/reports/search-webhooks", "{\"limit\":5,\"offset\":0,\"searchText\":\"no-such-"
                + unique() + "\"}")).path("recordsTotal").asInt());
        assertEquals("Reconciliation Started", ok(post(admin, API + "/order-analytics/reconcile", "{}")).path("message").asText());
    }

    @Test
    void doctorSummaryFindsTheDoctorBeyondTheFirstPage() throws Exception {
        final String admin = admin();
        // Two new pool-vendor doctors each get a statistics row with 4 orders handled.
        final String[] doctors = { newDoctor()[0], newDoctor()[0] };
        for (final String doctor : doctors) {
            final DoctorStatisticsEntity row = new DoctorStatisticsEntity();
            row.setDoctorId(doctor);
            row.setTotalOrdersHandled(4L);
            statistics.save(row);
        }
        // A page of one row holds at most one of the two doctors.
        for (final String doctor : doctors) {
            // With limit 1 the page holds only one row. Finding each doctor with recordsTotal 1
            // shows the doctorId filter is applied before paging, not only within the first page.
            final JsonNode summary = ok(post(admin, API + "/reports/summary/doctors",
                    "{\"vendorId\":\"onerx\",\"limit\":1,\"offset\":0,\"doctorId\":\"" + doctor + "\"}"));
            assertEquals(doctor, summary.path("data").path(0).path("doctorId").asText(), summary.toString());
            assertEquals(1, summary.path("recordsTotal").asInt());
        }
    }

    @Test
    void callAnalyticsTakeAPharmacy() throws Exception {
        // The pharmacy id is new for this run, yet the answer must still have data rows.
        final JsonNode calls = ok(post(admin(), API + "/analytics/order-call-analytics",
                "{\"vendorId\":\"onerx\",\"type\":\"D\",\"duration\":7,\"pharmacyId\":\"ph-" + unique() + "\"}"));
        assertTrue(calls.path("data").size() > 0, calls.toString());
    }

    /**
     * Sends a PUT with a JSON body and adds the integration key header only when a key is given.
     * It never sends a bearer token.
     */
    private HttpResponse<String> callback(final String key, final String path, final String body) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(body));
        if (key != null) {
            request.header("x-1rx-integration-api-key", key);
        }
        return send(request);
    }
}
