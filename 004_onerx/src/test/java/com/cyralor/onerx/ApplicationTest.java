/*
 * End-to-end tests against the running back office. They cover the form login and its idToken
 * cookie, the token every API resource needs, doctor, patient and order creation with the order's
 * status, signed webhooks, slot booking, quick references, the status report, chemists, and the
 * public certificate page. The tests share the Spring context, a JdbcTemplate, and two webhook
 * secrets read from the same properties as the app. They use them to sign calls and to read state
 * the responses do not show. The last test reflects over every repository bean and has MariaDB
 * prepare each native query against the live schema.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.service.util.AesUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.ClassUtils;

/**
 * Sign-in, the token check, orders with their doctor and patient, quick references, a report, a
 * chemist, the public certificate check and the native SQL, through the running back office.
 */
class ApplicationTest extends OnerxTest {

    /**
     * Used to list every Spring Data repository bean for the native-query check.
     */
    @Autowired
    private ApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Signs the msg91 webhook URL with computeHash. The app must check signatures under this same
     * key, or the signed call is refused.
     */
    @Value("${onerx.webhook.knowlarity.api.key}")
    private String webhookApiKey;

    /**
     * Sent as the x-1rx-api-key header, which the video-consultation webhook requires.
     */
    @Value("${onerx.webhook.vc.secret}")
    private String vcWebhookSecret;

    @Test
    void webLoginOpensTheDashboardAndRefusesAWrongPassword() throws Exception {
        final HttpResponse<String> wrong = form("/app/auth/perform-login", "username=" + ADMIN + "&password=wrong");
        // A wrong password answers 200 with the form page and its error text, not with a redirect.
        assertEquals(200, wrong.statusCode());
        assertTrue(wrong.body().contains("Invalid username or password."));

        final HttpResponse<String> login = form("/app/auth/perform-login", "username=" + ADMIN + "&password=" + PASSWORD);
        // A correct password answers with a 302 to the dashboard and sets the idToken cookie.
        assertEquals(302, login.statusCode());
        assertTrue(login.headers().firstValue("Location").orElse("").contains("/app/dashboard"));
        // Keeps only "name=value" from the cookie header, cutting at the first ';'. For example,
        // "idToken=abc; Path=/" becomes "idToken=abc".
        final String cookie = login.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("idToken="))
                .map(c -> c.substring(0, c.indexOf(';'))).findFirst().orElseThrow(AssertionError::new);

        final HttpResponse<String> dashboard = send(HttpRequest.newBuilder(uri("/app/dashboard")).header("Cookie", cookie));
        assertEquals(200, dashboard.statusCode());
        assertTrue(dashboard.body().contains("<h1>Dashboard</h1>"));
        final HttpResponse<String> orders = send(HttpRequest.newBuilder(uri("/app/orders")).header("Cookie", cookie));
        assertTrue(orders.body().contains("View orders"));
    }

    @Test
    void resourcesNeedAToken() throws Exception {
        final HttpResponse<String> anonymous = send(HttpRequest.newBuilder(uri("/api/1rx/v1/vendors/ROOT")));
        // An anonymous call gets 403, with the message under error.message.
        assertEquals(403, anonymous.statusCode());
        assertEquals("Insufficient Permission", json.readTree(anonymous.body()).path("error").path("message").asText());

        final JsonNode vendor = ok(get(admin(), "/api/1rx/v1/vendors/ROOT"));
        // The admin token reads the ROOT vendor, whose name is 1Rx.
        assertEquals("1Rx", vendor.path("data").path("name").asText());
    }

    @Test
    void onlyTheSwaggerFileIsOpen() throws Exception {
        // swagger.json is served without a token.
        assertEquals(200, get(null, "/api/1rx/swagger.json").statusCode());
        // A resource whose path value happens to end in the same name still needs a token.
        assertEquals("Insufficient Permission", error(403, get(null, "/api/1rx/v1/onetimes/swagger.json")));
    }

    @Test
    void doctorPatientOrderAndItsStatus() throws Exception {
        final String admin = admin();
        final String n = unique();

        final JsonNode doctor = ok(post(admin, "/api/1rx/v1/doctors", "{\"firstName\":\"Asha\",\"lastName\":\"Rao\","
                + "\"email\":\"asha" + n + "@example.com\",\"phone\":\"98" + n + "\",\"speciality\":\"General Physician\","
                + "\"gender\":\"F\",\"registrationNumber\":\"KMC-" + n + "\",\"vendorId\":\"onerx\"}"));
        assertNotNull(doctor.path("data").path("doctorId").textValue());
        // Missing the phone, the doctor is rejected before any other field is checked in the
        // message.
        final HttpResponse<String> noPhone = post(admin, "/api/1rx/v1/doctors", "{\"firstName\":\"Nophone\"}");
        assertEquals(400, noPhone.statusCode());
        assertEquals("Phone number cannot be blank", json.readTree(noPhone.body()).path("error").path("message").asText());

        final JsonNode patient = ok(post(admin, "/api/1rx/v1/patients",
                "{\"firstName\":\"Ravi\",\"lastName\":\"K\",\"phone\":\"97" + n + "\",\"gender\":\"M\",\"vendorId\":\"onerx\"}"));
        assertEquals("Ravi K", ok(get(admin, "/api/1rx/v1/patients/" + patient.path("data").path("id").textValue()))
                .path("data").path("fullName").asText());
        assertEquals("Asha Rao", ok(get(admin, "/api/1rx/v1/doctors/" + doctor.path("data").path("doctorId").textValue()))
                .path("data").path("fullName").asText());

        final String orderId = "PO-" + n;
        final HttpResponse<String> order = post(admin, "/api/1rx/v1/orders", "{\"pharmacyOrderId\":\"" + orderId
                + "\",\"type\":\"RX\",\"customer\":{\"name\":\"Ravi\",\"phone\":\"97" + n + "\"},\"patients\":[{\"name\":\"Ravi K\","
                + "\"age\":40,\"gender\":\"M\",\"phone\":\"97" + n + "\",\"complains\":[\"fever\"]}]}");
        // Order creation answers 202. The reference id it returns must match the one the status
        // call reports, in Draft.
        assertEquals(202, order.statusCode());
        final String rxId = json.readTree(order.body()).path("data").path("myrxReferenceId").asText();
        final JsonNode status = ok(get(admin, "/api/1rx/v1/orders/" + orderId + "/status"));
        assertEquals(rxId, status.path("data").path("myrxReferenceId").asText());
        assertEquals("Draft", status.path("data").path("status").asText());
        // Without pharmacyOrderId, the order is rejected with 400.
        final HttpResponse<String> noOrderId = post(admin, "/api/1rx/v1/orders",
                "{\"type\":\"RX\",\"patients\":[{\"name\":\"Ravi K\"}]}");
        assertEquals(400, noOrderId.statusCode());
        assertEquals("Pharmacy order id is required", json.readTree(noOrderId.body()).path("error").path("message").asText());

        // A call outcome needs the signature the call's webhook URL carries; one for a prescription with no
        // call placed is refused with the code's own message.
        final String outcome = "{\"uuid\":\"call-" + n + "\",\"status\":\"ANSWERED\"}";
        // Without the signature query parameter, the webhook answers 403 before the prescription
        // is looked up.
        assertEquals(403, send(HttpRequest.newBuilder(uri("/api/1rx/v1/webhooks/msg91/" + rxId))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(outcome))).statusCode());
        final HttpResponse<String> webhook = send(HttpRequest.newBuilder(uri("/api/1rx/v1/webhooks/msg91/" + rxId
                + "?signature=" + AesUtil.computeHash(webhookApiKey, rxId))).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(outcome)));
        // With a valid signature, the call gets through the check. It fails only with 404 because
        // no call was ever placed for this prescription.
        assertEquals(404, webhook.statusCode());
        assertEquals("No call audit found for prescriptionId " + rxId,
                json.readTree(webhook.body()).path("error").path("message").asText());
        // A video consultation's status goes on to the vendor only from a caller with the webhook key.
        final String vcStatus = "{\"myrxReferenceId\":\"" + rxId + "\",\"status\":\"Completed\"}";
        // The video-consultation status is refused without the API key header, and accepted with
        // 200 when the header carries the secret.
        assertEquals(403, send(HttpRequest.newBuilder(uri("/api/1rx/v1/webhooks/1rx-vc-webhook"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(vcStatus))).statusCode());
        assertEquals(200, send(HttpRequest.newBuilder(uri("/api/1rx/v1/webhooks/1rx-vc-webhook")).header("x-1rx-api-key",
                vcWebhookSecret).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(vcStatus)))
                .statusCode());
    }

    @Test
    void aBookingOnASlotTheDoctorDoesNotOfferLeavesNoOrder() throws Exception {
        final String doctor = newDoctor()[0];
        final String n = unique();
        // Tomorrow, 10:00 to 10:15, for a doctor just created, whom the test never gives slots.
        final String day = java.time.LocalDate.now().plusDays(1).toString();
        assertEquals("Requested appointment slot is not available", error(400, post(vendorToken(), API
                + "/orders/book-consultation", "{\"pharmacyOrderId\":\"PO-" + n + "\",\"type\":\"PRE_ORDER_VC\",\"customer\":{\"name\":"
                + "\"Ravi\",\"phone\":\"97" + n + "\"},\"patients\":[{\"name\":\"Ravi K\",\"age\":40,\"gender\":\"M\",\"phone\":\"97" + n
                + "\"}],\"preferredConsultation\":{\"doctorId\":\"" + doctor + "\",\"startTime\":\"" + day + "T10:00:00\",\"endTime\":\""
                + day + "T10:15:00\"}}")));
        // No order row exists for the pharmacy order id afterward, so the rejected booking left
        // nothing behind.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM orders WHERE pharmacy_order_id = ?", Integer.class, "PO-" + n));
    }

    @Test
    void doctorKeepsAQuickReferenceOfDiagnoses() throws Exception {
        final String doctor = tokenWithPassword(newDoctor()[1]);
        final String name = "Viral fever " + UUID.randomUUID();
        final JsonNode added = ok(post(doctor, "/api/1rx/v1/doctors/prescription-configuration/diagnosis",
                "{\"diagnosisName\":\"" + name + "\"}"));
        assertEquals(name, added.path("data").path("diagnosisName").asText());
        final JsonNode found = ok(post(doctor, "/api/1rx/v1/doctors/prescription-configuration/diagnosis/search",
                "{\"limit\":10,\"offset\":0}"));
        // The doctor is new, so the only diagnosis found is the one just added, and recordsTotal
        // is 1.
        assertEquals(1, found.path("recordsTotal").asInt());
        // The admin is no doctor, and the doctor has no vendor administration rights.
        assertEquals(403, get(doctor, "/api/1rx/v1/vendors/ROOT").statusCode());
    }

    @Test
    void statusCountReportNeedsItsTimeRange() throws Exception {
        final String admin = admin();
        // An empty body lacks both time bounds and is refused with 400.
        final HttpResponse<String> missing = post(admin, "/api/1rx/v1/reports/prescription-status-count-report", "{}");
        assertEquals(400, missing.statusCode());
        assertEquals("startTimeMillis and endTimeMillis are required",
                json.readTree(missing.body()).path("error").path("message").asText());
        final long now = System.currentTimeMillis();
        // The range covers the last day: it starts MS_IN_ONE_DAY milliseconds before now.
        final JsonNode report = ok(post(admin, "/api/1rx/v1/reports/prescription-status-count-report",
                "{\"startTimeMillis\":" + (now - DateTimeUtility.MS_IN_ONE_DAY) + ",\"endTimeMillis\":" + now + "}"));
        assertTrue(report.has("data"));
    }

    @Test
    void chemistIsCreatedAndListedOnItsPage() throws Exception {
        final String admin = admin();
        final HttpResponse<String> noName = post(admin, "/api/1rx/v1/chemists", "{\"city\":\"Pune\"}");
        // A chemist without a name is refused with 400.
        assertEquals(400, noName.statusCode());
        assertEquals("name is required", json.readTree(noName.body()).path("error").path("message").asText());

        final String n = unique();
        final String name = "Pharmacy " + UUID.randomUUID();
        final JsonNode chemist = ok(post(admin, "/api/1rx/v1/chemists", "{\"name\":\"" + name + "\",\"ownerName\":\"Kiran\","
                + "\"ownerPhone\":\"95" + n + "\",\"city\":\"Pune\",\"state\":\"Maharashtra\",\"pincode\":\"411001\"}"));
        assertEquals(name, chemist.path("name").asText());
        // The scheduler engine reads every vendor's limits and doctors, the chemist's own vendor among them.
        final JsonNode vendors = ok(get(admin, "/api/1rx/v1/scheduler/get-all-available-doctors")).path("data");
        final String vendor = chemist.path("vendorId").asText();
        // Finds the entry for the chemist's own vendor and checks its hold time. If the vendor is
        // not listed, orElseThrow fails the test.
        assertEquals(1800, java.util.stream.StreamSupport.stream(vendors.spliterator(), false)
                .filter(v -> vendor.equals(v.path("vendor").asText())).findFirst().orElseThrow().path("holdTimeSeconds").asInt());
        // "Pharmacy " is 9 characters, so substring(9) searches the page by the UUID part of the
        // name alone.
        final HttpResponse<String> page = send(HttpRequest.newBuilder(uri("/app/chemists?q=" + name.substring(9)))
                .header("Cookie", "idToken=" + admin));
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains(name), page.body());
    }

    @Test
    void anyoneMayCheckAFitnessCertificate() throws Exception {
        // An unknown certificate number is answered with 200 and a "Not valid" page, with no token
        // sent.
        final HttpResponse<String> page = send(HttpRequest.newBuilder(uri("/app/fitness/verify/NO-SUCH-CERT")));
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("Not valid"));
        assertTrue(page.body().contains("No certificate exists with this number."));
    }

    /**
     * Every native query of the JPA repositories is prepared by MariaDB against the schema the app
     * built at start, so a table or column that the schema lacks fails here. The first commit's
     * statements that MariaDB's grammar refuses are named apart.
     */
    @Test
    void nativeQueriesFitTheSchema() {
        // Keys have the form "Interface.method". Queries listed here are collected but never
        // prepared.
        final Set<String> mysqlOnly = Set.of(
                "PatientPreventiveCareRepository.deleteByPreventiveId"); // DELETE with a table alias
        // A TreeMap keeps the queries sorted by name, so failures are reported in a stable order.
        final TreeMap<String, String> queries = new TreeMap<>();
        for (Object bean : context.getBeansOfType(Repository.class).values()) {
            // A bean's interfaces include Spring's own. Only the project's package is scanned, and
            // those declare the @Query methods.
            for (Class<?> type : ClassUtils.getAllInterfacesAsSet(bean)) {
                if (!type.getName().startsWith("com.cyralor.onerx")) {
                    continue;
                }
                for (Method method : type.getDeclaredMethods()) {
                    final Query query = method.getAnnotation(Query.class);
                    if (query != null && query.nativeQuery()) {
                        queries.put(type.getSimpleName() + "." + method.getName(), query.value());
                        if (!query.countQuery().isEmpty()) {
                            // A native count query is checked on its own, under the "#count"
                            // suffix.
                            queries.put(type.getSimpleName() + "." + method.getName() + "#count", query.countQuery());
                        }
                    }
                }
            }
        }
        // Guards against the scan finding nothing and the test passing with no query checked.
        assertTrue(queries.size() > 20, "native queries found: " + queries.size());
        final List<String> failed = new ArrayList<>();
        queries.forEach((name, sql) -> {
            if (mysqlOnly.contains(name)) {
                return;
            }
            try {
                // MariaDB cannot prepare JPA placeholders, so "?1"-style and ":name"-style
                // parameters are rewritten to plain "?" first. The lookbehind skips "::" and a
                // colon after a word character, such as in "10:30". For example, "id = ?1 AND v =
                // :vendorId" becomes "id = ? AND v = ?". The result goes into @q because PREPARE
                // reads its text from a variable.
                jdbc.update("SET @q = ?", sql.replaceAll("\\?\\d+", "?").replaceAll("(?<![:\\w]):[a-zA-Z_]\\w*", "?"));
                // PREPARE parses the statement and resolves its tables and columns without running
                // it, and DEALLOCATE then frees the name q for the next query.
                jdbc.execute("PREPARE q FROM @q");
                jdbc.execute("DEALLOCATE PREPARE q");
            } catch (DataAccessException e) {
                // Failures are collected rather than stopping at the first, so one run reports
                // every broken query.
                failed.add(name + ": " + e.getMostSpecificCause().getMessage());
            }
        });
        assertTrue(failed.isEmpty(), String.join("\n", failed));
    }
}
