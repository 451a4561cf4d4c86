/*
 * A Thread that hands the context of whoever starts it to the new thread. start() reads the
 * authentication, flow edit session and both TDS maps while still on the calling thread. run()
 * then installs them on the new thread, calls runInSecurityContext, and clears them in finally.
 * The MDC map is not carried here.
 */
package com.vallalor.loom.common.security;

import com.vallalor.loom.common.FlowEditSession;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityAwareThread extends Thread {

    private Authentication authentication;
    private FlowEditSession session;
    private ConcurrentHashMap<String, String> tdsConnectionMapping;
    private ConcurrentHashMap<String, ReentrantLock> tdsKeyLocks;

    public SecurityAwareThread() {
        super();
    }

    public SecurityAwareThread(Runnable target) {
        super(target);
    }

    @Override
    public synchronized void start() {
        // Capture happens in start() rather than the constructor, so the context comes from the
        // thread that calls start(), which need not be the thread that built the object.
        this.authentication = SecurityContextHolder.getContext().getAuthentication();
        this.session = ThreadLocalFlowEditSessionHolder.getSession();
        this.tdsConnectionMapping = ThreadLocalTdsConnectionMapping.getTdsConnectionMapping();
        this.tdsKeyLocks = ThreadLocalTdsConnectionMapping.getTdskeyLocks();
        super.start();
    }

    @Override
    public final void run() {
        try {
            SecurityContextHolder.getContext().setAuthentication(authentication);
            ThreadLocalFlowEditSessionHolder.setSession(this.session);
            ThreadLocalTdsConnectionMapping.setTdsConnectionMapping(this.tdsConnectionMapping);
            ThreadLocalTdsConnectionMapping.setTdsKeyLocks(this.tdsKeyLocks);
            runInSecurityContext();
        } finally {
            SecurityContextHolder.clearContext();
            ThreadLocalFlowEditSessionHolder.clearSession();
            ThreadLocalTdsConnectionMapping.clear();
        }
    }

    protected void runInSecurityContext() {
        // Thread.run executes the Runnable passed to the constructor, or does nothing if none was
        // given.
        super.run();
    }
}
