/*
 * Parses each sync result as JSON, reading the Success and Failures counts and the Failure_error
 * node, and classifies it against the previously reported failure.
 */
package com.valsaria.iotbridge.snowflake.ingest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Tracks the latest streaming channel sync telemetry and decides when it should be reported.
 * Failures are only reported on a transition to a new failure or on a re-log interval.
 */
class SyncResultTracker {

    /**
     * RECOVERED means no failures now after a failure was remembered; STILL_FAILING means the same
     * failure within WARN_INTERVAL of its last report.
     */
    enum Outcome {SUCCEEDED, RECOVERED, FAILED, STILL_FAILING}

    /**
     * A failure is re-reported at most this often while it is unchanged.
     */
    static final long WARN_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    static class Result {
        private final Outcome outcome;
        private final int successes;
        private final int failures;
        private final String failureError;

        private Result(Outcome outcome, int successes, int failures, String failureError) {
            this.outcome = outcome;
            this.successes = successes;
            this.failures = failures;
            this.failureError = failureError;
        }

        Outcome getOutcome() {
            return outcome;
        }

        int getSuccesses() {
            return successes;
        }

        int getFailures() {
            return failures;
        }

        String getFailureError() {
            return failureError;
        }
    }

    private static final ObjectMapper mapper = new ObjectMapper();

    // guarded by 'this'
    private String lastFailure;
    /**
     * Milliseconds on the same clock as the now argument given to check; updated only when a
     * failure is reported as FAILED.
     */
    private long lastFailureWarnTime;

    /**
     * Synchronized so the two failure fields are read and updated together; malformed JSON throws
     * IOException before either changes.
     */
    synchronized Result check(String syncResult, long now) throws IOException {
        JsonNode syncResultNode = mapper.readTree(syncResult);
        // Missing or non-numeric counts read as 0, so a result without Failures counts as success.
        int successes = syncResultNode.path("Success").asInt(0);
        int failures = syncResultNode.path("Failures").asInt(0);

        if (failures == 0) {
            Outcome outcome = (lastFailure != null) ? Outcome.RECOVERED : Outcome.SUCCEEDED;
            lastFailure = null;
            return new Result(outcome, successes, failures, null);
        }

        String failureError = syncResultNode.path("Failure_error").toString();
        // The same error seen at minutes 0, 2 and 5 gives FAILED, STILL_FAILING, FAILED; the very
        // first failure is always FAILED because lastFailure starts null.
        if (!failureError.equals(lastFailure) || (now - lastFailureWarnTime) >= WARN_INTERVAL) {
            lastFailure = failureError;
            lastFailureWarnTime = now;
            return new Result(Outcome.FAILED, successes, failures, failureError);
        }

        return new Result(Outcome.STILL_FAILING, successes, failures, failureError);
    }
}
