/*
 * Drives the app's HTML pages through the base class's page helper, which sends the token as an
 * idToken cookie instead of a bearer header, and checks only the status and a marker substring of
 * the body. Admin rows reuse the admin login, doctor rows first create a doctor and set its
 * password so it can sign in, and the public and anonymous cases send no cookie. The last two
 * tests cover the two ways an unsigned request is turned away: a 200 page with an Error 403
 * heading, or a 302 to the sign-in page.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each page controller under /app answers its view to the role it serves, signed by the idToken
 * cookie as the browser sends it; the public pages answer without it.
 */
class PagesTest extends OnerxTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "/app/vendors/ROOT | <h1>View vendor details</h1>", // VendorController
            "/app/cart-requests | <h1>Queue</h1>", // CartController
            "/app/compliance/dashboard | <h1>Dashboard</h1>", // ComplianceDashboardController
            "/app/users | <h1>View users</h1>", // UserController
            "/app/appointments | <h1>View appointment</h1>", // AppointmentController
            "/app/medicines | <h1>Search medicine</h1>", // MedicineController
            "/app/admin/webhooks | <h1>Webhooks</h1>", // AdminController
            "/app/reports/call-audit-gaps | <h1>Call audit gaps</h1>", // ReportsController
            "/app/doctors/prescription-approval-count | <h1>Prescription approval count</h1>", // DoctorEarningPageController
            "/app/patients | <h1>View patient</h1>", // PatientController
            "/app/analytics/orders | <h1>View analytics</h1>", // AnalyticsController
            "/app/chemists/centers | <h1>Centers</h1>", // ChemistGroupController
            "/app/chemists/dashboard | <h1>Dashboard not linked</h1>", // ChemistDashboardController (no chemist for ROOT)
            "/app/videos/no-such-order/initiate-video-call | Invalid video consultation order Id.", // VideoController
    })
    void adminPage(final String path, final String shows) throws Exception {
        // admin() posts to /auth/login on every call, so each row gets a fresh token. The check is
        // a substring match, so markup around the heading does not matter.
        final HttpResponse<String> page = page(admin(), path);
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains(shows), page.body());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "/app/schedules | <h1>Schedule config</h1>", // DoctorController
            "/app/doctors/prescription-configuration | <h1>Prescription configuration</h1>", // PrescriptionConfigurationController
            "/app/doctors/my-approval-count | <h1>My approval count</h1>", // DoctorEarningPageController, the doctor's own
    })
    void doctorPage(final String path, final String shows) throws Exception {
        // Each row makes its own doctor from a new unique() number, so the three rows never share
        // an account. newDoctor returns no password, so tokenWithPassword writes one through the
        // repository.
        final String doctor = tokenWithPassword(newDoctor()[1]);
        final HttpResponse<String> page = page(doctor, path);
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains(shows), page.body());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "/app/auth/forgot-password | <h1>Forgot password</h1>", // LoginController
            "/app/chemists/c/no-such-token | <h1>Scan landing</h1>", // ChemistCustomerController
    })
    void publicPage(final String path, final String shows) throws Exception {
        // No cookie is sent, so these pages must render with no signed-in user.
        final HttpResponse<String> page = page(null, path);
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains(shows), page.body());
    }

    @ParameterizedTest
    @CsvSource({ "/app/vendors", "/app/appointments" })
    void pagesRefuseTheAnonymous(final String path) throws Exception {
        final HttpResponse<String> page = page(null, path);
        // The refusal is a normal 200 answer whose body is an error page, so checking the status
        // alone would not catch a page that lets the anonymous in.
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<h1>Error 403</h1>"), page.body());
    }

    @Test
    void userPagesSendTheAnonymousToSignIn() throws Exception {
        final HttpResponse<String> page = page(null, "/app/users");
        // HttpClient.newHttpClient does not follow redirects by default, so the 302 itself is
        // seen. orElse("") makes a missing Location header fail the assertTrue instead of
        // throwing.
        assertEquals(302, page.statusCode(), page.body());
        assertTrue(page.headers().firstValue("Location").orElse("").endsWith("/app/auth/login"));
    }
}
