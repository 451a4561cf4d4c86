/*
 * Per-thread slot for the current FlowEditSession, which the wrappers and SecurityAwareThread read
 * on the caller and set and clear on the worker.
 */
package com.vallalor.loom.common.security;

import com.vallalor.loom.common.FlowEditSession;

public final class ThreadLocalFlowEditSessionHolder {

    private ThreadLocalFlowEditSessionHolder() {}

    private static final ThreadLocal<FlowEditSession> sessionHolder = new ThreadLocal<>();

    public static void setSession(FlowEditSession flowEditSession) {
        sessionHolder.set(flowEditSession);
    }

    public static FlowEditSession getSession() {
        return sessionHolder.get();
    }

    public static void clearSession() {
        // remove() drops the entry instead of storing null, so a reused thread holds no reference
        // to the session.
        sessionHolder.remove();
    }
}
