package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cleaner for the Postgres store with its Redis cache: Postgres finds the timed-out sessions,
 * so each is also marked EXPIRED through the store, which updates the cached copy that the
 * requests read first.
 */
public class FlowEditSessionTimeoutCleanerPostgres extends FlowEditSessionTimeoutCleaner {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowEditSessionTimeoutCleanerPostgres.class);

    public FlowEditSessionTimeoutCleanerPostgres(FlowEditSessionService flowEditSessionService,
                                                 FlowEditSessionStore flowEditSessionStore,
                                                 long scheduleInSeconds, long expirePeriodInSeconds,
                                                 long cleanupPeriodInSeconds) {
        super(flowEditSessionService, flowEditSessionStore, scheduleInSeconds, expirePeriodInSeconds,
            cleanupPeriodInSeconds);
    }

    @Override
    protected void onTimedOut(FlowEditSession session) {
        try {
            flowEditSessionStore.timeout(session);
        } catch (FlowEditSessionNotFoundException e) {
            LOGGER.debug("Timed-out session {} is no longer stored", session.getSessionId());
        }
        super.onTimedOut(session);
    }
}
