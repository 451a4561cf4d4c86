/*
 * Carries the submitting thread's request context into whatever thread later runs a Callable. The
 * constructor runs on the caller and snapshots the MDC map, the Spring Security authentication,
 * the flow edit session and both TDS thread-local maps. call() installs them on the worker, runs
 * the wrapped task and then clears the security, session and TDS state.
 */
package com.vallalor.loom.common.security;

import com.vallalor.loom.common.FlowEditSession;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class CallableWrapperWithSecurityContext<T> implements Callable<T> {

    private final Callable<T> wrapped;

    private final Map<String, String> map;
    private Authentication authentication;
    private FlowEditSession session;
    private final ConcurrentHashMap<String, String> tdsConnectionMapping;
    private final ConcurrentHashMap<String, ReentrantLock> tdsKeyLocks;
    private static Logger logger = LoggerFactory.getLogger(CallableWrapperWithSecurityContext.class);

    CallableWrapperWithSecurityContext(Callable<T> wrapped) {
        this.wrapped = wrapped;
        // All capture happens here, so the wrapper must be built on the thread whose context
        // should travel with the task.
        this.map = MDC.getCopyOfContextMap();
        this.authentication = SecurityContextHolder.getContext().getAuthentication();
        this.session = ThreadLocalFlowEditSessionHolder.getSession();
        // The getters return the caller's own map objects, so the task shares connection mappings
        // and key locks with the caller by reference.
        this.tdsConnectionMapping = ThreadLocalTdsConnectionMapping.getTdsConnectionMapping();
        this.tdsKeyLocks = ThreadLocalTdsConnectionMapping.getTdskeyLocks();
    }

    @Override
    public T call() throws Exception {
        try {
            SecurityContextHolder.getContext().setAuthentication(authentication);
            ThreadLocalFlowEditSessionHolder.setSession(session);
            ThreadLocalTdsConnectionMapping.setTdsConnectionMapping(this.tdsConnectionMapping);
            ThreadLocalTdsConnectionMapping.setTdsKeyLocks(this.tdsKeyLocks);
            MDC.setContextMap(map);
            return wrapped.call();
        } finally {
            // Clearing in finally stops a pooled worker from carrying this task's identity and
            // maps into the next task, even when call throws.
            SecurityContextHolder.clearContext();
            ThreadLocalFlowEditSessionHolder.clearSession();
            ThreadLocalTdsConnectionMapping.clear();
        }
    }
}
