/*
 * Runs a periodic cleanup pass on a single daemon thread. The store marks ACTIVE sessions idle
 * past the expire period as EXPIRED and returns them, and each one goes to onTimedOut to be
 * released through the service. Expired and reaped sessions older than the cleanup period are then
 * deleted. Subclasses can override the protected hooks onTimedOut and deleteOldSessions, and clean
 * can also be called directly with a chosen time.
 */
package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every schedule period: marks the sessions idle longer than the expire period EXPIRED and
 * releases what they hold, then deletes the expired and reaped sessions older than the cleanup
 * period. All periods are in seconds.
 */
public class FlowEditSessionTimeoutCleaner {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowEditSessionTimeoutCleaner.class);

    protected final FlowEditSessionService flowEditSessionService;
    protected final FlowEditSessionStore flowEditSessionStore;
    private final long expirePeriodInSeconds;
    private final long cleanupPeriodInSeconds;
    private final ScheduledExecutorService scheduler;

    public FlowEditSessionTimeoutCleaner(FlowEditSessionService flowEditSessionService,
                                         FlowEditSessionStore flowEditSessionStore,
                                         long scheduleInSeconds, long expirePeriodInSeconds,
                                         long cleanupPeriodInSeconds) {
        this.flowEditSessionService = flowEditSessionService;
        this.flowEditSessionStore = flowEditSessionStore;
        this.expirePeriodInSeconds = expirePeriodInSeconds;
        this.cleanupPeriodInSeconds = cleanupPeriodInSeconds;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "flow-edit-session-reaper");
            thread.setDaemon(true);
            return thread;
        });
        // The first pass runs one period after construction, and each later pass starts a period
        // after the previous one ends, so passes never overlap.
        scheduler.scheduleWithFixedDelay(this::runSafely, scheduleInSeconds, scheduleInSeconds, TimeUnit.SECONDS);
    }

    private void runSafely() {
        try {
            // A ScheduledExecutorService never reruns a task that has thrown, so failures are
            // logged here to keep the schedule alive.
            clean(System.currentTimeMillis());
        } catch (RuntimeException e) {
            LOGGER.error("Flow edit session cleanup failed", e);
        }
    }

    /** One cleanup pass as of nowMillis; returns the sessions it timed out. */
    public List<FlowEditSession> clean(long nowMillis) {
        List<FlowEditSession> expired =
            flowEditSessionStore.updateAndGetExpiredSessions(new Timestamp(nowMillis - expirePeriodInSeconds * 1000));
        for (FlowEditSession session : expired) {
            LOGGER.info("Session {} timed out", session.getSessionId());
            try {
                onTimedOut(session);
            } catch (RuntimeException e) {
                LOGGER.error("Failed to release timed out session {}", session.getSessionId(), e);
            }
        }
        int deleted = deleteOldSessions(new Timestamp(nowMillis - cleanupPeriodInSeconds * 1000));
        LOGGER.debug("Timed out {} sessions, deleted {}", expired.size(), deleted);
        return expired;
    }

    protected void onTimedOut(FlowEditSession session) {
        flowEditSessionService.removeSession(session);
    }

    protected int deleteOldSessions(Timestamp cutOffTime) {
        return flowEditSessionStore.deleteExpiredAndReapedSessions(cutOffTime);
    }

    @PreDestroy
    public void shutdown() {
        // Interrupts a running pass and cancels all later ones.
        scheduler.shutdownNow();
    }
}
