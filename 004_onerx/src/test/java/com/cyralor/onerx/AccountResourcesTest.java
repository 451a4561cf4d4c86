/*
 * Integration tests that drive the running API through helpers inherited from OnerxTest. They
 * check the effects the responses do not show by reading rows straight from the database:
 * reset-link tokens, OTPs, the stored password, and row counts. Each test builds its own doctors,
 * patients and vendors from unique() values rather than depending on another test's data. Covered
 * flows are password reset and logout, vendor setup, patient vitals and conditions,
 * preventive-care deletion, the login OTP, vendor scoping, the Amazon cancel call, and medicine
 * and scheduler reads.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralor.onerx.service.entity.PatientPreventiveCareEntity;
import com.cyralor.onerx.service.repository.PatientPreventiveCareRepository;
import com.cyralor.onerx.service.util.AesUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Sign-in sessions and password resets, vendors, patients with their vitals, and the calls that
 * vendors' own systems make (Amazon order cancel, medicine suggestions).
 */
class AccountResourcesTest extends OnerxTest {

    /**
     * Used to read what the API does not return: the mailed token, the OTP, the stored password,
     * and counts before and after an action.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Used to save a preventive-care row directly, so the delete test has a known id to remove.
     */
    @Autowired
    private PatientPreventiveCareRepository preventiveCares;

    @Test
    void passwordIsResetThroughTheMailedLinkAndLogoutEndsTheToken() throws Exception {
        // Index 1 of newDoctor() serves as the sign-in name here; ApplicationTest uses index 0 as
        // the doctor id.
        final String email = newDoctor()[1];
        assertEquals("Invalid forgot password request", error(400, post(null, API + "/auth/forgot-password-link", "{}")));
        ok(post(null, API + "/auth/forgot-password-link", "{\"username\":\"" + email + "\"}"));
        // The link goes out by mail; its token is in verification_link.
        final String link = jdbc.queryForObject("SELECT v.token FROM verification_link v JOIN users u ON u.id = v.user_id"
                + " WHERE u.email = ? ORDER BY v.id DESC LIMIT 1", String.class, email);
        ok(post(null, API + "/auth/password-reset-link", "{\"token\":\"" + link + "\",\"password\":\"Fresh#2026x\"}"));
        // decrypt returns anything it cannot read unchanged. The stored password therefore differs
        // from the new text only if the reset stored it in some other form, such as a hash, rather
        // than as plain text or encrypted text.
        assertNotEquals("Fresh#2026x", AesUtil.decrypt(jdbc.queryForObject("SELECT password FROM users WHERE email = ?",
                String.class, email)));
        // Signing in with the new password proves the reset replaced the old one.
        final String token = login(email, "Fresh#2026x");
        assertEquals(200, get(token, API + "/doctors/session-state").statusCode());

        // A refresh call without a refresh token is refused with the code's own message.
        assertEquals("invalid or empty refresh token found.", error(400, post(token, API + "/auth/refresh", "{}")));
        // Logout blacklists the token of the idToken cookie, as the pages send it.
        ok(send(HttpRequest.newBuilder(uri(API + "/auth/logout")).header("Authorization", "Bearer " + token)
                .header("Cookie", "idToken=" + token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{}"))));
        // The same bearer token gets 403 after logout, so logout stopped it working even though it
        // was still sent as a header.
        assertEquals(403, get(token, API + "/doctors/session-state").statusCode());
    }

    @Test
    void adminAddsAVendorSetsItsPropertiesAndDeactivatesIt() throws Exception {
        final String admin = admin();
        final String n = unique();
        final String vendor = "v" + n;
        ok(post(admin, API + "/vendors", "{\"id\":\"" + vendor + "\",\"name\":\"Vendor " + n + "\"}"));
        // A property without a name is rejected before any property is saved.
        assertEquals("Property name cannot be blank", error(400, put(admin, API + "/vendors/" + vendor + "/properties",
                "{\"properties\":[{\"propertyValue\":\"true\"}]}")));
        ok(put(admin, API + "/vendors/" + vendor + "/properties",
                "{\"properties\":[{\"propertyName\":\"allow.call.me.later\",\"propertyValue\":\"true\"}]}"));
        // The search text is the unique vendor name, so the first hit must be the vendor just
        // added.
        final JsonNode found = ok(post(admin, API + "/vendors/search/vendors", "{\"limit\":5,\"offset\":0,\"searchText\":\"Vendor "
                + n + "\"}"));
        assertEquals(vendor, found.path("data").path(0).path("id").asText(), found.toString());
        ok(post(admin, API + "/vendors/" + vendor + "/deactivate", ""));
        // asBoolean(true) defaults to true, so a missing "active" field fails the test instead of
        // passing.
        assertFalse(ok(get(admin, API + "/vendors/" + vendor)).path("data").path("active").asBoolean(true));
    }

    @Test
    void patientKeepsVitalsAndExistingConditions() throws Exception {
        final String admin = admin();
        final String n = unique();
        final String patient = ok(post(admin, API + "/patients", "{\"firstName\":\"Ravi\",\"lastName\":\"K\",\"phone\":\"97" + n
                + "\",\"gender\":\"M\",\"vendorId\":\"onerx\"}")).path("data").path("id").asText();
        // A made-up id of the form P-n does not exist, and the error message echoes it back.
        assertEquals("Patient with Patient Id P-" + n + " does not exist.",
                error(400, post(admin, API + "/patients/P-" + n + "/vitals", "{}")));
        ok(post(admin, API + "/patients/" + patient + "/vitals", "{\"height\":170,\"weight\":70,\"pulse\":72}"));
        final JsonNode vitals = ok(get(admin, API + "/patients/" + patient + "/vitals"));
        assertEquals(72, vitals.path("items").path(0).path("pulse").asInt(), vitals.toString());
        ok(post(admin, API + "/patients/" + patient + "/existing-conditions", "{\"conditions\":[\"Diabetes\"]}"));
        assertEquals(patient, ok(get(admin, API + "/patients/" + patient + "/existing-conditions")).path("patientId").asText());
        final JsonNode found = ok(post(admin, API + "/patients/search", "{\"limit\":5,\"offset\":0,\"phone\":\"97" + n + "\"}"));
        assertEquals(patient, found.path("data").path(0).path("id").asText());
        // The phone is "97" + n. The expected value is six X's followed by n without its first
        // four characters, which is every character of the phone after its first six ("97" plus
        // four characters of n).
        assertEquals("XXXXXX" + n.substring(4), found.path("data").path(0).path("phone").asText());
    }

    @Test
    void preventiveCareIsRemovedThroughItsOwnPatient() throws Exception {
        final String admin = admin();
        final String patient = ok(post(admin, API + "/patients", "{\"firstName\":\"Ravi\",\"lastName\":\"K\",\"phone\":\"97"
                + unique() + "\",\"gender\":\"M\",\"vendorId\":\"onerx\"}")).path("data").path("id").asText();
        final Integer care = preventiveCares.save(PatientPreventiveCareEntity.builder().patientId(patient).isActive(true).build())
                .getId();
        final String sql = "SELECT COUNT(*) FROM patient_preventive_care WHERE id = ?";
        // Another patient's id in the path leaves the row.
        final String other = ok(post(admin, API + "/patients", "{\"firstName\":\"Asha\",\"lastName\":\"K\",\"phone\":\"97"
                + unique() + "\",\"gender\":\"F\",\"vendorId\":\"onerx\"}")).path("data").path("id").asText();
        // The delete names another patient, and the call still answers ok. The count of 1
        // afterward shows the row was left in place.
        ok(delete(admin, API + "/patients/" + other + "/preventive-care/" + care));
        assertEquals(1, jdbc.queryForObject(sql, Integer.class, care));
        ok(delete(admin, API + "/patients/" + patient + "/preventive-care/" + care));
        // Only the delete that names the row's own patient removes it.
        assertEquals(0, jdbc.queryForObject(sql, Integer.class, care));
    }

    @Test
    void aWrongLoginOtpUsesTheCodeUp() throws Exception {
        final String email = newDoctor()[1];
        ok(post(null, API + "/auth/send-otp", "{\"username\":\"" + email + "\"}"));
        final String otp = jdbc.queryForObject("SELECT o.login_otp FROM otps o JOIN users u ON u.id = o.user_id WHERE u.email = ?",
                String.class, email);
        // Changing only the first digit guarantees a wrong code. For example, "4821" becomes
        // "1821", and "1821" becomes "2821".
        final String wrong = (otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1);
        assertEquals("Invalid username or OTP.", error(400, post(null, API + "/auth/otp-login", "{\"username\":\"" + email
                + "\",\"otp\":\"" + wrong + "\"}")));
        // The right code is refused after one wrong try, so the wrong try used the code up.
        assertEquals("OTP Expired. Please retry again", error(400, post(null, API + "/auth/otp-login", "{\"username\":\"" + email
                + "\",\"otp\":\"" + otp + "\"}")));
    }

    @Test
    void aNewUsersLoginOtpKeepsAnotherUsersOtp() throws Exception {
        final String first = newDoctor()[1];
        final String second = newDoctor()[1];
        final String third = newDoctor()[1];
        ok(post(null, API + "/auth/send-otp", "{\"username\":\"" + first + "\"}"));
        ok(post(null, API + "/auth/send-otp", "{\"username\":\"" + second + "\"}"));
        // MariaDB/MySQL multi-table DELETE syntax: removes only the first user's OTP rows, found
        // through the join on users.
        jdbc.update("DELETE o FROM otps o JOIN users u ON u.id = o.user_id WHERE u.email = ?", first);
        ok(post(null, API + "/auth/send-otp", "{\"username\":\"" + third + "\"}"));
        final String count = "SELECT COUNT(*) FROM otps o JOIN users u ON u.id = o.user_id WHERE u.email = ?";
        // After the third user's send, the second user must still have exactly one OTP row and the
        // third one new row. A send must neither remove nor duplicate other users' codes.
        assertEquals(1, jdbc.queryForObject(count, Integer.class, second));
        assertEquals(1, jdbc.queryForObject(count, Integer.class, third));
    }

    @Test
    void patientStaysWithItsVendorAndVitalsStayInRange() throws Exception {
        final String admin = admin();
        final String n = unique();
        // The patient is created with no vendorId in the body.
        final String patient = ok(post(admin, API + "/patients", "{\"firstName\":\"Ravi\",\"lastName\":\"K\",\"phone\":\"97" + n
                + "\",\"gender\":\"M\"}")).path("data").path("id").asText();
        // 700 is over the 200 kg limit, so the vitals are refused with the range message.
        assertEquals("Weight should be between 0 Kg and 200 Kg",
                error(400, post(admin, API + "/patients/" + patient + "/vitals", "{\"weight\":700}")));
        // A vendor token gets 403 for a patient the admin created.
        assertEquals(403, get(vendorToken(), API + "/patients/" + patient).statusCode());
    }

    @Test
    void amazonCancelCallIsAnsweredInAmazonsForm() throws Exception {
        // Amazon's cancel call answers in Amazon's form: first its bearer token, then its reference.
        final HttpResponse<String> anonymous = post(null, API + "/amazon/orders/cancel", "{}");
        // With no token, the call gets 401, and the message sits at errorMessage, not at
        // error.message.
        assertEquals(401, anonymous.statusCode());
        assertEquals("Invalid bearer token.", json.readTree(anonymous.body()).path("errorMessage").asText());
        // The status code is not checked here. The answer with a valid token is read from its body
        // alone, with the cancel marked ERRORED for the missing reference.
        final JsonNode answer = json.readTree(post(vendorToken(), API + "/amazon/orders/cancel", "{}").body());
        assertEquals("ERRORED", answer.path("cancellationStatus").asText());
        assertEquals("Primary reference id is missing is the request.", answer.path("errorMessage").asText());
    }

    @Test
    void medicinesComeFromTheMedicineServiceAndTheSchedulerStateFromTheScheduler() throws Exception {
        final String admin = admin();
        // The first auto-suggest match for "para" must be this exact name.
        final JsonNode suggested = ok(get(admin, API + "/medicines/auto-suggest?medicineName=para")).path("data");
        assertEquals("Paracetamol 500mg Tablet", suggested.path(0).path("name").asText(), suggested.toString());
        // The id from the suggestion is used to read the medicine's detail, including the adult
        // dosage.
        assertEquals("1 tablet", ok(get(admin, API + "/medicines/" + suggested.path(0).path("id").asText())).path("data")
                .path("ageGroupDosages").path("adult").path("dosage").asText());
        // The scheduler state for a vendor is a JSON object for the admin, while an anonymous call
        // gets 403.
        assertTrue(ok(get(admin, API + "/scheduler-debug/state?vendor_id=onerx")).isObject());
        assertEquals(403, get(null, API + "/scheduler-debug/state").statusCode());
    }

    private String login(final String user, final String password) throws Exception {
        // Builds HTTP Basic credentials from "user:password". For example, "a:b" encodes to
        // "YTpi".
        final String basic = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        // The login is sent with no body, and the token comes from data.idToken of the answer.
        return ok(send(HttpRequest.newBuilder(uri(API + "/auth/login")).header("Authorization", "Basic " + basic)
                .POST(HttpRequest.BodyPublishers.noBody()))).path("data").path("idToken").asText();
    }
}
