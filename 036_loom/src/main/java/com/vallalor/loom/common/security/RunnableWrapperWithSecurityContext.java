/*
 * Runnable counterpart of the Callable wrapper. On the submitting thread it captures the MDC map,
 * the authentication, the flow edit session and both TDS maps. When run on another thread, it
 * installs them, executes the wrapped Runnable, and clears the security, session and TDS state
 * afterwards.
 */
package com.vallalor.loom.common.security;

import com.vallalor.loom.common.FlowEditSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class RunnableWrapperWithSecurityContext implements Runnable {

    private final Runnable wrapped;
    private final Map<String, String> map;
    private static Logger logger = LoggerFactory.getLogger(RunnableWrapperWithSecurityContext.class);
    private final Authentication authentication;
    private final FlowEditSession session;
    private final ConcurrentHashMap<String, String> tdsConnectionMapping;
    private final ConcurrentHashMap<String, ReentrantLock> tdsKeyLocks;

    RunnableWrapperWithSecurityContext(Runnable wrapped) {
        this.wrapped = wrapped;
        // The snapshot is taken at construction, so the wrapper has to be created on the thread
        // whose context is meant to travel with it.
        this.map = MDC.getCopyOfContextMap();
        this.authentication = SecurityContextHolder.getContext().getAuthentication();
        this.session = ThreadLocalFlowEditSessionHolder.getSession();
        // These are the same map instances the caller holds, so locks taken through
        // lockConnectionId in the task exclude the caller's work on the same connection id.
        this.tdsConnectionMapping = ThreadLocalTdsConnectionMapping.getTdsConnectionMapping();
        this.tdsKeyLocks = ThreadLocalTdsConnectionMapping.getTdskeyLocks();
    }

    @Override
    public void run() {
        try {
            SecurityContextHolder.getContext().setAuthentication(authentication);
            ThreadLocalFlowEditSessionHolder.setSession(this.session);
            ThreadLocalTdsConnectionMapping.setTdsConnectionMapping(this.tdsConnectionMapping);
            ThreadLocalTdsConnectionMapping.setTdsKeyLocks(this.tdsKeyLocks);
            MDC.setContextMap(map);
            wrapped.run();
        } finally {
            // Runs even if wrapped.run throws, so a reused pool thread does not keep the previous
            // task's identity.
            SecurityContextHolder.clearContext();
            ThreadLocalFlowEditSessionHolder.clearSession();
            ThreadLocalTdsConnectionMapping.clear();
        }
    }
}
