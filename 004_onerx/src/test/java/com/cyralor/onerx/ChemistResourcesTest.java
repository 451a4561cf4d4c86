/*
 * Exercises the chemist sub-product over HTTP, from the admin's setup through to the customer's
 * booking. Each test signs in as admin and creates its own chemist. The consultation tests then
 * fund the chemist's wallet and regenerate its QR token. The customer calls the customer endpoints
 * with no token, passing that QR token. An OTP is sent to the customer's mobile and read back with
 * otp(), and the otpToken returned on verification authorises the booking or fitness request.
 * Error cases are checked by comparing the exact status and message that error(...) returns.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpRequest;

import org.junit.jupiter.api.Test;

/**
 * The chemist sub-product: a chemist with its consultation types, prices, wallet and QR code, and a
 * customer who scans the code, confirms his mobile and books a paid consultation; the chemist group
 * and the fitness resources.
 */
class ChemistResourcesTest extends OnerxTest {

    @Test
    void customerScansTheQrCodeAndBooksAConsultationPaidFromTheWallet() throws Exception {
        final String admin = admin();
        final String n = unique();
        // The suffix n goes into the name, the owner's phone and the wallet references, so the
        // duplicate check below hits this chemist's own mobile.
        final String chemist = ok(post(admin, API + "/chemists", "{\"name\":\"Pharmacy " + n + "\",\"ownerName\":\"Kiran\","
                + "\"ownerPhone\":\"95" + n + "\",\"city\":\"Pune\",\"state\":\"Maharashtra\",\"pincode\":\"411001\"}")).path("id").asText();
        // The second create reuses the same "95"+n owner phone with fewer fields. It must be
        // refused with a message naming that mobile, so the owner's phone is what identifies a
        // chemist here.
        assertEquals("Chemist already exists for mobile 95" + n, error(400, post(admin, API + "/chemists",
                "{\"name\":\"Pharmacy " + n + "\",\"ownerPhone\":\"95" + n + "\",\"city\":\"Pune\"}")));
        // An empty body shows that code and name are both required before anything else is
        // checked.
        assertEquals("code and name required", error(400, post(admin, API + "/chemist-consultation-types", "{}")));
        final int type = ok(post(admin, API + "/chemist-consultation-types", "{\"code\":\"T" + n + "\",\"name\":\"Type " + n
                + "\"}")).path("id").asInt();
        final int speciality = ok(post(admin, API + "/chemist-specializations", "{\"name\":\"Spec " + n + "\"}")).path("id").asInt();
        // The missing price is reported in the "field: reason" form of bean validation, while the
        // specialization and type ids are accepted.
        assertEquals("price: must not be null", error(400, post(admin, API + "/chemists/" + chemist + "/pricing",
                "{\"specializationId\":" + speciality + ",\"consultationTypeId\":" + type + "}")));
        // The price of 99 set for this specialization and type pair is the amount the booking
        // below must deduct.
        ok(post(admin, API + "/chemists/" + chemist + "/pricing", "{\"specializationId\":" + speciality + ",\"consultationTypeId\":"
                + type + ",\"price\":99}"));
        // The opening credit of 500 is the only money in the wallet.
        ok(post(admin, API + "/chemists/" + chemist + "/wallet/adjust", "{\"type\":\"CREDIT\",\"amount\":500,\"reference\":\"r" + n
                + "\",\"description\":\"opening\"}"));
        // A debit of 900 exceeds the balance of 500, so it is refused and the balance stays at
        // 500.
        assertEquals("Insufficient wallet balance", error(400, post(admin, API + "/chemists/" + chemist + "/wallet/adjust",
                "{\"type\":\"DEBIT\",\"amount\":900,\"reference\":\"s" + n + "\"}")));
        // The regenerated token is the only link the customer endpoints have to this chemist.
        final String qr = ok(post(admin, API + "/chemists/" + chemist + "/qr/regenerate", "")).path("token").asText();

        // The customer's side: no sign-in, the QR token and an OTP to his mobile.
        assertTrue(ok(get(null, API + "/chemist-customer/validate/" + qr)).path("valid").asBoolean());
        // An unknown token is answered with 200 and valid=false rather than with an error status.
        assertFalse(ok(get(null, API + "/chemist-customer/validate/no-such-token")).path("valid").asBoolean());
        // Sending an OTP needs both qrToken and mobile; a body with only the token is refused.
        assertEquals("qrToken and mobile required", error(400, post(null, API + "/chemist-customer/otp/send",
                "{\"qrToken\":\"" + qr + "\"}")));
        final String mobile = "91" + n;
        ok(post(null, API + "/chemist-customer/otp/send", "{\"qrToken\":\"" + qr + "\",\"mobile\":\"" + mobile + "\"}"));
        // wrong() always returns a six-digit code that differs from the real one. The refusal
        // therefore comes from the mismatch and not from the format.
        assertEquals("Invalid OTP", error(400, post(null, API + "/chemist-customer/otp/verify", "{\"qrToken\":\"" + qr
                + "\",\"mobile\":\"" + mobile + "\",\"otp\":\"" + wrong(otp(mobile)) + "\"}")));
        // The same code still verifies after the failed attempt above, so one wrong try does not
        // void it.
        final String otpToken = ok(post(null, API + "/chemist-customer/otp/verify", "{\"qrToken\":\"" + qr + "\",\"mobile\":\""
                + mobile + "\",\"otp\":\"" + otp(mobile) + "\"}")).path("otpToken").asText();
        // The booking names the specialization and type priced at 99 above, so the charge can be
        // checked exactly.
        final JsonNode consultation = ok(post(null, API + "/chemist-customer/consultation", "{\"qrToken\":\"" + qr
                + "\",\"otpToken\":\"" + otpToken + "\",\"patientMobile\":\"" + mobile + "\",\"patientName\":\"Meera\","
                + "\"patientAge\":30,\"patientGender\":\"F\",\"specializationId\":" + speciality + ",\"consultationTypeId\":" + type
                + ",\"chiefComplaints\":\"fever\"}"));
        assertEquals("ORDER_CREATED", consultation.path("status").asText());
        // The deducted amount equals the configured price of 99.
        assertEquals(99, consultation.path("amountDeducted").asInt());
        final String id = consultation.path("id").asText();
        // The status lookup by consultation id needs no sign-in either.
        assertEquals(id, ok(get(null, API + "/chemist-customer/consultation/" + id + "/status")).path("id").asText());

        // The chemist's admin sees it, paid from the wallet.
        assertEquals(401, ok(get(admin, API + "/chemists/" + chemist + "/wallet")).path("balance").asInt());
        // The balance checked just above is 500 − 99 = 401. Two transactions are listed, the
        // credit and the consultation charge, because the refused 900 debit wrote none.
        assertEquals(2, ok(get(admin, API + "/chemists/" + chemist + "/wallet/transactions")).size());
        // The chemist was created in this test, so its only consultation, at index 0, is the one
        // just booked.
        assertEquals(id, ok(get(admin, API + "/chemists/" + chemist + "/consultations")).path(0).path("id").asText());
        // todayCount is 1 because this chemist has had exactly one booking, made today.
        assertEquals(1, ok(get(admin, API + "/chemists/" + chemist + "/consultations/summary")).path("todayCount").asInt());
        // The admin's detail view, looked up by consultation id alone, links to the same
        // prescription as the booking response.
        assertEquals(consultation.path("prescriptionId").asText(),
                ok(get(admin, API + "/chemists/consultations/" + id)).path("prescriptionId").asText());
    }

    @Test
    void consultationWithoutAnOtpTokenIsRefused() throws Exception {
        // The QR token is made up, yet the OTP message comes back, so the missing otpToken is what
        // the request is refused for.
        assertEquals("OTP token expired or invalid. Please retry OTP verification.", error(400, post(null,
                API + "/chemist-customer/consultation", "{\"qrToken\":\"q" + unique() + "\",\"patientMobile\":\"9100000000\"}")));
    }

    @Test
    void fitnessNeedsAFitnessChemistAndAReportRange() throws Exception {
        final String admin = admin();
        final String n = unique();
        // This chemist is created without consultationFlow, which keeps it off the fitness flow.
        final String chemist = ok(post(admin, API + "/chemists", "{\"name\":\"Pharmacy " + n + "\",\"ownerName\":\"Kiran\","
                + "\"ownerPhone\":\"95" + n + "\",\"city\":\"Pune\",\"state\":\"Maharashtra\"}")).path("id").asText();
        // Asking for fitness certificates of a chemist that is not on the fitness flow is a 400
        // with this exact message.
        assertEquals("This chemist is not on the fitness flow",
                error(400, get(admin, API + "/chemists/" + chemist + "/fitness-certificates")));
        // With no from or to, the volume report refuses the request.
        assertEquals("A from and to timestamp are required, with to after from",
                error(400, get(admin, API + "/fitness/report/volume")));
        final long now = System.currentTimeMillis();
        // A range of one day ending now meets the rule that to is after from.
        ok(get(admin, API + "/fitness/report/volume?from=" + (now - DateTimeUtility.MS_IN_ONE_DAY) + "&to=" + now));
        // Deactivation takes an empty body. Its effect is read back from the chemist's status.
        ok(post(admin, API + "/chemists/" + chemist + "/deactivate", ""));
        assertEquals("INACTIVE", ok(get(admin, API + "/chemists/" + chemist)).path("status").asText());
        assertTrue(ok(get(admin, API + "/chemist-group/centers")).isArray());
    }

    @Test
    void employeeAsksForAFitnessCertificateThatTheDoctorsConsoleOpens() throws Exception {
        final String admin = admin();
        final String n = unique();
        // consultationFlow FITNESS puts this chemist on the fitness flow.
        final String chemist = ok(post(admin, API + "/chemists", "{\"name\":\"Fitness centre " + n + "\",\"ownerName\":\"Kiran\","
                + "\"ownerPhone\":\"95" + n + "\",\"city\":\"Pune\",\"state\":\"Maharashtra\",\"consultationFlow\":\"FITNESS\"}"))
                .path("id").asText();
        ok(post(admin, API + "/chemists/" + chemist + "/wallet/adjust", "{\"type\":\"CREDIT\",\"amount\":5000,\"reference\":\"r" + n
                + "\"}"));
        final String qr = ok(post(admin, API + "/chemists/" + chemist + "/qr/regenerate", "")).path("token").asText();
        final String mobile = "91" + n;
        ok(post(null, API + "/chemist-customer/otp/send", "{\"qrToken\":\"" + qr + "\",\"mobile\":\"" + mobile + "\"}"));
        final String otpToken = ok(post(null, API + "/chemist-customer/otp/verify", "{\"qrToken\":\"" + qr + "\",\"mobile\":\""
                + mobile + "\",\"otp\":\"" + otp(mobile) + "\"}")).path("otpToken").asText();
        // The request body is left without its closing brace so it can be finished two ways below:
        // without consentRecording, and with it.
        final String request = "{\"qrToken\":\"" + qr + "\",\"otpToken\":\"" + otpToken + "\",\"mobile\":\"" + mobile
                + "\",\"employeeName\":\"Sunil\",\"age\":30,\"gender\":\"M\",\"workState\":\"Maharashtra\",\"consentConsultation\":true";
        // consentConsultation alone is not enough; both consents are required.
        assertEquals("Consent for the consultation and for recording is required before an assessment can begin.",
                error(400, post(null, API + "/chemist-customer/fitness/request", request + "}")));
        // With both consents the request succeeds and returns the assessment id that the console
        // and document paths use.
        final String assessment = ok(post(null, API + "/chemist-customer/fitness/request", request
                + ",\"consentRecording\":true}")).path("assessmentId").asText();

        // The console is a server-rendered page, and its heading shows that it opened for this
        // assessment.
        assertTrue(page(admin, "/app/fitness/console/" + assessment).body().contains("<h1>Fitness console</h1>"));
        // No document exists until a doctor completes the assessment.
        assertEquals("This assessment has not been completed yet",
                error(400, get(admin, API + "/fitness/assessments/" + assessment + "/document")));
    }

    @Test
    void anUnfitFindingIsCorrectedToFitOnlyWhereTheChecksForFitPass() throws Exception {
        final String admin = admin();
        final String n = unique();
        final String chemist = ok(post(admin, API + "/chemists", "{\"name\":\"Fitness centre " + n + "\",\"ownerName\":\"Kiran\","
                + "\"ownerPhone\":\"95" + n + "\",\"city\":\"Pune\",\"state\":\"Maharashtra\",\"consultationFlow\":\"FITNESS\"}"))
                .path("id").asText();
        ok(post(admin, API + "/chemists/" + chemist + "/wallet/adjust", "{\"type\":\"CREDIT\",\"amount\":5000,\"reference\":\"r" + n
                + "\"}"));
        final String qr = ok(post(admin, API + "/chemists/" + chemist + "/qr/regenerate", "")).path("token").asText();
        final String mobile = "91" + n;
        ok(post(null, API + "/chemist-customer/otp/send", "{\"qrToken\":\"" + qr + "\",\"mobile\":\"" + mobile + "\"}"));
        final String otpToken = ok(post(null, API + "/chemist-customer/otp/verify", "{\"qrToken\":\"" + qr + "\",\"mobile\":\""
                + mobile + "\",\"otp\":\"" + otp(mobile) + "\"}")).path("otpToken").asText();
        final String assessment = ok(post(null, API + "/chemist-customer/fitness/request", "{\"qrToken\":\"" + qr
                + "\",\"otpToken\":\"" + otpToken + "\",\"mobile\":\"" + mobile + "\",\"employeeName\":\"Sunil\",\"age\":30,"
                + "\"gender\":\"M\",\"workState\":\"Maharashtra\",\"consentConsultation\":true,\"consentRecording\":true}"))
                .path("assessmentId").asText();

        // A doctor with his signature on file finds the employee not fit, his identity not confirmed.
        final String email = "fit" + n + "@example.com";
        // The doctor is onboarded through the integration endpoint with the API-key header and a
        // signature URL. That makes the doctor able to sign in and submit a finding.
        ok(send(HttpRequest.newBuilder(uri(API + "/integration/doctors")).header("x-1rx-integration-api-key", "local-integration-key")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"firstName\":\"Ira\","
                        + "\"lastName\":\"Das\",\"email\":\"" + email + "\",\"phone\":\"92" + n + "\",\"speciality\":\"General Physician\","
                        + "\"gender\":\"F\",\"vendorId\":\"onerx\",\"doctorId\":\"fit-" + n + "\",\"signatureUrl\":\"http://127.0.0.1/sig.png\","
                        + "\"onboardDoctorId\":\"ob-fit-" + n + "\",\"createdBy\":\"onboarding\",\"supportedLanguages\":[\"en\"]}"))));
        // The doctor's own token submits the NOT_FIT outcome with attestation, and the response
        // echoes that outcome.
        assertEquals("NOT_FIT", ok(post(tokenWithPassword(email), API + "/fitness/assessments/" + assessment + "/submit",
                "{\"outcome\":\"NOT_FIT\",\"decisionBasis\":\"Not seen clearly\",\"doctorAttested\":true}")).path("outcome").asText());
        // Correcting to fit is refused while the employee's identity is unconfirmed, even for the
        // owning fitness centre.
        assertEquals("Identity must be confirmed before a certificate can be issued", error(400,
                post(admin, API + "/chemists/" + chemist + "/fitness-certificates/" + assessment + "/mark-fit", "")));
        // Another fitness centre cannot correct this centre's assessment.
        final String other = ok(post(admin, API + "/chemists", "{\"name\":\"Fitness centre " + unique() + "\",\"ownerName\":\"Kiran\","
                + "\"ownerPhone\":\"95" + unique() + "\",\"city\":\"Pune\",\"state\":\"Maharashtra\",\"consultationFlow\":\"FITNESS\"}"))
                .path("id").asText();
        // A second fitness centre gets 404 for the same assessment, so the lookup is scoped to the
        // chemist in the path.
        assertEquals("Fitness assessment not found: " + assessment, error(404,
                post(admin, API + "/chemists/" + other + "/fitness-certificates/" + assessment + "/mark-fit", "")));
    }

    /** The OTP as the customer gets it: the SMS that the providers' stand-in took. */
    private String otp(final String mobile) throws Exception {
        // Only the latest message matters, because each OTP send records a new one.
        final JsonNode sms = messagesTo(mobile);
        // If no message was recorded, path(-1) yields a missing node whose text is empty. The
        // length check then fails and prints the messages.
        final String otp = sms.path(sms.size() - 1).path("values").path("otp").asText();
        // The message dump is passed as the failure text, so a bad or missing OTP shows what was
        // actually sent.
        assertEquals(6, otp.length(), sms.toString());
        return otp;
    }

    /**
     * Yields a six-digit code guaranteed to differ from the given one: "111111" when the real code
     * is "000000", otherwise "000000".
     */
    private static String wrong(final String otp) {
        return otp.equals("000000") ? "111111" : "000000";
    }
}
