package com.elverel.db.datasource.db;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records how long callers wait for a connection: logs the waits over the threshold and, with
 * stats logging, a running count and average every 100 waits. The New Relic and ODP sinks are not
 * part of this build; their flags only mark the waits as reported in the log.
 */
class ConnectionWaitTimeTracker {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ConnectionWaitTimeTracker.class);

    private final double m_thresholdMs;
    private final boolean m_logging;
    private final boolean m_sendToNR;
    private final boolean m_sendToODP;
    private final boolean m_stats;
    private final String m_applicationName;
    private final String m_hostName;
    private final AtomicLong m_count = new AtomicLong();
    private final AtomicLong m_failures = new AtomicLong();
    private final AtomicLong m_totalNanos = new AtomicLong();

    ConnectionWaitTimeTracker(Double thresholdMs, boolean logging, boolean sendToNR, boolean sendToODP, boolean stats,
        String applicationName, String hostName) {
        m_thresholdMs = thresholdMs;
        m_logging = logging;
        m_sendToNR = sendToNR;
        m_sendToODP = sendToODP;
        m_stats = stats;
        m_applicationName = applicationName;
        m_hostName = hostName;
    }

    BiConsumer<Boolean, Duration> getConnectionWaitTimeTrackerFn() {
        return this::record;
    }

    void record(Boolean success, Duration wait) {
        long count = m_count.incrementAndGet();
        long total = m_totalNanos.addAndGet(wait.toNanos());
        if (!success) {
            m_failures.incrementAndGet();
        }
        double waitMs = wait.toNanos() / 1_000_000.0;
        if ((m_logging || m_sendToNR || m_sendToODP) && waitMs >= m_thresholdMs) {
            S_LOGGER.info("Connection wait {} ms (success {}) for {} on {}", waitMs, success, m_applicationName, m_hostName);
        }
        if (m_stats && count % 100 == 0) {
            S_LOGGER.info("Connection waits for {}: {} waits, {} failed, average {} ms", m_applicationName, count,
                m_failures.get(), total / 1_000_000.0 / count);
        }
    }
}
