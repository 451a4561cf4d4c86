/*
 * Drives the scheduled jobs by calling their beans directly instead of waiting for the schedule.
 * The effects are then checked through the doctor's notification endpoints. JdbcTemplate is used
 * to back-date a notification row, so the retention rule can be tested without waiting.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.job.DataCleanupJob;
import com.cyralor.onerx.job.RxSchedulerJob;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** The scheduled jobs, run as their schedule runs them. */
class JobsTest extends OnerxTest {

    @Autowired
    private RxSchedulerJob rxSchedulerJob;

    @Autowired
    private DataCleanupJob dataCleanupJob;

    /**
     * Writes straight to the notifications table to age a row past retention.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void scheduledConsultationIsOfferedToItsDoctorOnceItsWindowOpens() throws Exception {
        final String[] doctor = newDoctor();
        final String token = tokenWithPassword(doctor[1]);
        final String n = unique();
        final long now = System.currentTimeMillis();
        // The preferred window opened a minute ago (now − 60000 ms) and closes fifteen minutes
        // ahead (now + 900000 ms). It is therefore already open when the job runs.
        final HttpResponse<String> order = post(vendorToken(), API + "/orders", "{\"pharmacyOrderId\":\"PO-" + n + "\",\"type\":\"RX\","
                + "\"doctorId\":\"" + doctor[0] + "\",\"preferredConsultationTime\":{\"startTime\":" + (now - 60000) + ",\"endTime\":"
                + (now + 900000) + "},\"customer\":{\"name\":\"Ravi\",\"phone\":\"97" + n + "\"},\"patients\":[{\"name\":\"Ravi K\","
                + "\"age\":40,\"gender\":\"M\",\"phone\":\"97" + n + "\"}]}");
        // 202 means the order is accepted but not yet offered to anyone.
        assertEquals(202, order.statusCode(), order.body());
        final String rxId = json.readTree(order.body()).path("data").path("myrxReferenceId").asText();
        // A scheduled order waits for its window.
        assertEquals(0, ok(get(token, API + "/notifications/count")).path("data").asInt());

        // One run of the job finds the open window and offers the order to the named doctor.
        rxSchedulerJob.executeRxSchedulerJob();
        assertEquals(1, ok(get(token, API + "/notifications/count")).path("data").asInt());
        // The single notification carries the order's prescription id.
        assertEquals(rxId, ok(post(token, API + "/notifications/search", "{\"limit\":5,\"offset\":0}")).path("data").path(0)
                .path("prescriptionId").asText());
        // The next run's window overlaps this one: the offer is not made twice.
        rxSchedulerJob.executeRxSchedulerJob();
        // The count stays at 1 after a second run.
        assertEquals(1, ok(get(token, API + "/notifications/count")).path("data").asInt());
    }

    @Test
    void nightlyCleanupDropsNotificationsPastTheirRetention() throws Exception {
        final String[] doctor = newDoctor();
        final String token = tokenWithPassword(doctor[1]);
        final String admin = admin();
        final String vendor = vendorToken();
        // Two unscheduled orders are each assigned straight to the one doctor, giving two
        // notifications of the same age.
        final String[] rx = new String[2];
        for (int i = 0; i < 2; i++) {
            final String n = unique();
            rx[i] = json.readTree(post(vendor, API + "/orders", "{\"pharmacyOrderId\":\"PO-" + n + "\",\"type\":\"RX\","
                    + "\"customer\":{\"name\":\"Ravi\",\"phone\":\"97" + n + "\"},\"patients\":[{\"name\":\"Ravi K\",\"age\":40,"
                    + "\"gender\":\"M\",\"phone\":\"97" + n + "\"}]}").body()).path("data").path("myrxReferenceId").asText();
            ok(post(admin, API + "/scheduler/assign-rx", "{\"prescription_id\":\"" + rx[i] + "\",\"vendor\":\"onerx\",\"doctors\":[\""
                    + doctor[0] + "\"]}"));
        }
        // Both offers exist before one of them is aged.
        assertEquals(2, ok(get(token, API + "/notifications/count")).path("data").asInt());
        // The first offer was made a month ago (retention: onerx.data.cleanup.retention.days, 7 by default).
        jdbc.update("UPDATE notifications SET create_time_millis = ? WHERE prescription_id = ?",
                System.currentTimeMillis() - 30L * DateTimeUtility.MS_IN_ONE_DAY, rx[0]);

        // The clean-up is started here, and its effect is polled for below.
        dataCleanupJob.cleanupHistoricalData();
        int left = 2;
        // The loop polls up to 50 times, 100 ms apart (about five seconds), and stops as soon as
        // the count moves off 2.
        for (int i = 0; i < 50 && left == 2; i++) { // the clean-up steps run asynchronously
            Thread.sleep(100);
            left = ok(get(token, API + "/notifications/count")).path("data").asInt();
        }
        // Only rx[0], dated 30 days back, is past retention. rx[1] is the one notification left.
        assertEquals(1, left);
        assertEquals(rx[1], ok(post(token, API + "/notifications/search", "{\"limit\":5,\"offset\":0}")).path("data").path(0)
                .path("prescriptionId").asText());
    }
}
