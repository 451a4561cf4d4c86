package com.vallalor.loom.floweditor.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.services.exceptions.ServiceOperationException;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * Checks the {@link FlowEditSession} object contains a non-null value.
     * @param session {@link FlowEditSession} object to check
     * @return The session object
     */
    public static FlowEditSession ensureExisting(final FlowEditSession session) {
        // A null session fails with ServiceOperationException keyed "MissingFlowEditSession".
        // Otherwise the same instance is returned unchanged.
        if (session == null) {
            throw new ServiceOperationException("MissingFlowEditSession");
        }
        return session;
    }
}
