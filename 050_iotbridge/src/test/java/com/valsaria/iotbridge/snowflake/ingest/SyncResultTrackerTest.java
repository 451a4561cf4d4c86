package com.valsaria.iotbridge.snowflake.ingest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsaria.iotbridge.snowflake.ingest.SyncResultTracker.Outcome;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SyncResultTrackerTest {

    private static final String FAILED = "{\"Success\":3,\"Failures\":2,\"Failure_error\":{\"error\":\"missing schema\"}}";

    @Test
    void failuresAreReportedOnChangeOrAfterTheIntervalAndRecoveryOnce() throws IOException {
        SyncResultTracker tracker = new SyncResultTracker();
        assertEquals(Outcome.SUCCEEDED, tracker.check("{\"Success\":1}", 0).getOutcome());

        SyncResultTracker.Result first = tracker.check(FAILED, 1000);
        assertEquals(Outcome.FAILED, first.getOutcome());
        assertEquals(3, first.getSuccesses());
        assertEquals(2, first.getFailures());
        assertEquals("{\"error\":\"missing schema\"}", first.getFailureError());

        assertEquals(Outcome.STILL_FAILING, tracker.check(FAILED, 1000 + SyncResultTracker.WARN_INTERVAL - 1).getOutcome());
        assertEquals(Outcome.FAILED, tracker.check(FAILED, 1000 + SyncResultTracker.WARN_INTERVAL).getOutcome());
        assertEquals(Outcome.FAILED, tracker.check(FAILED.replace("missing", "other"), 1001 + SyncResultTracker.WARN_INTERVAL).getOutcome());

        assertEquals(Outcome.RECOVERED, tracker.check("{\"Success\":5,\"Failures\":0}", 2 * SyncResultTracker.WARN_INTERVAL).getOutcome());
        assertEquals(Outcome.SUCCEEDED, tracker.check("{\"Success\":5}", 2 * SyncResultTracker.WARN_INTERVAL).getOutcome());
    }

    @Test
    void malformedResultsThrow() {
        assertThrows(IOException.class, () -> new SyncResultTracker().check("not json", 0));
    }
}
