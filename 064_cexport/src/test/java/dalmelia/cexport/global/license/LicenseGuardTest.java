/*
 * Covers LicenseGuard's lock states. Guards built on temporary state files show that failed server
 * checks still pass within a 14-day grace period and lock as UNVERIFIED once it is over. The
 * application's own guard, with a REVOKED state written to its configured file, must refuse login
 * with LIC001, and the file is put back to NONE afterwards.
 */
package dalmelia.cexport.global.license;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import dalmelia.cexport.CexportTestSupport;
import dalmelia.cexport.global.relay.RelayProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;

class LicenseGuardTest extends CexportTestSupport {

    @Autowired
    LicenseGuard licenseGuard;

    /**
     * This is the path of the running application's state file, which the login test overwrites.
     */
    @Value("${app.license-guard.state-file}")
    String stateFile;

    /**
     * The same licence server URL as the application is reused for the guards built by hand.
     */
    @Value("${LICENSE_SERVER_URL}")
    String licenseServerUrl;

    /** The refusing licence server never confirms: login passes within the grace days, then locks. */
    @Test
    void refusedChecksPassWithinGraceAndLockAfterIt(@TempDir Path dir) throws Exception {
        // Last contact 13 days ago is inside the 14-day grace period, so the recheck leaves the
        // lock at NONE.
        assertThat(guardLastContacted(dir.resolve("a.properties"), Duration.ofDays(13)).recheckNow())
                .isEqualTo(LicenseGuard.Lock.NONE);
        // At 15 days the grace period is over, and with the server not confirming, the lock
        // becomes UNVERIFIED.
        assertThat(guardLastContacted(dir.resolve("b.properties"), Duration.ofDays(15)).recheckNow())
                .isEqualTo(LicenseGuard.Lock.UNVERIFIED);
    }

    @Test
    void lockedLicenceRefusesLoginBeforeCredentials() throws Exception {
        token();
        Path file = Path.of(stateFile);
        try {
            // A REVOKED state with a current contact time makes the lock come from the revocation,
            // not from an expired grace period.
            Files.writeString(file, "lock=REVOKED\nlastContactAt=" + Instant.now() + "\n");
            // The state is reloaded from the file so the guard takes the lock that was just
            // written.
            licenseGuard.restore();
            // The admin's real credentials are used, so the refusal with LIC001 can only come from
            // the licence lock.
            mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                            .content("{\"email\":\"%s\",\"password\":\"%s\"}".formatted(ADMIN_EMAIL, ADMIN_PASSWORD)))
                    .andExpect(status().isForbidden())
                    .andExpect(jsonPath("$.code").value("LIC001"));
        } finally {
            // The finally block always restores NONE and reloads it, so later tests that share the
            // application can still log in.
            Files.writeString(file, "lock=NONE\nlastContactAt=" + Instant.now() + "\n");
            licenseGuard.restore();
        }
    }

    /**
     * Builds a separate guard that reads its own state file, so the two grace cases do not share
     * state or touch the application's file.
     */
    private LicenseGuard guardLastContacted(Path state, Duration ago) throws Exception {
        Files.writeString(state, "lock=NONE\nlastContactAt=" + Instant.now().minus(ago) + "\n");
        RelayProperties relay = new RelayProperties();
        relay.setLicenseServerUrl(licenseServerUrl);
        relay.setLicenseKey("TEST-KEY");
        LicenseGuard guard = new LicenseGuard(relay, om);
        // The state file path and the grace days are private fields, so they are set by reflection
        // before the guard loads its state.
        ReflectionTestUtils.setField(guard, "stateFilePath", state.toString());
        ReflectionTestUtils.setField(guard, "graceDays", 14);
        guard.restore();
        return guard;
    }
}
