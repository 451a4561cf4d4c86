package com.vallalor.loom.nativeApi;

import com.vallalor.loom.common.FlowEditSession;

import java.util.Objects;

/**
 * A cache key holding a session, equal to any other key for the same session id; the session
 * itself (its tokens and attributes) takes no part in equality.
 */
public final class FlowEditSessionKeyedBySessionId {
    private final FlowEditSession session;

    public FlowEditSessionKeyedBySessionId(FlowEditSession session) {
        this.session = session;
    }

    public FlowEditSession getSession() {
        return session;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlowEditSessionKeyedBySessionId
                && Objects.equals(session.getSessionId(), ((FlowEditSessionKeyedBySessionId) o).session.getSessionId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(session.getSessionId());
    }
}
