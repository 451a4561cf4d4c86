package com.vallalor.loom.common.security;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadLocalTdsConnectionMapping {

    private ThreadLocalTdsConnectionMapping() {}

    /**
     * Each thread holds a reference to the map, not a copy. The wrappers hand the same map
     * instances to worker threads, so one request's threads share entries and locks.
     */
    private static final ThreadLocal<ConcurrentHashMap<String, String>> tdsConnectionMappingHolder =
        new ThreadLocal<>();
    private static final ThreadLocal<ConcurrentHashMap<String, ReentrantLock>> tdsKeyLocksHolder =
        new ThreadLocal<>();

    public static void setTdsConnectionMapping(ConcurrentHashMap<String, String> tdsConnectionMapping) {
        tdsConnectionMappingHolder.set(tdsConnectionMapping);
    }

    public static ConcurrentHashMap<String, String> getTdsConnectionMapping() {
        return tdsConnectionMappingHolder.get();
    }

    public static void setTdsKeyLocks(ConcurrentHashMap<String, ReentrantLock> keyLocks) {
        tdsKeyLocksHolder.set(keyLocks);
    }

    public static ConcurrentHashMap<String, ReentrantLock> getTdskeyLocks() {
        return tdsKeyLocksHolder.get();
    }

    public static void clear() {
        tdsConnectionMappingHolder.remove();
        tdsKeyLocksHolder.remove();
    }

    /**
     * Lock the mutex for a given FlowConnection ID.
     *
     * @param connId       The FlowConnection ID
     * @return             The ReentrantLock for the FlowConnection ID, or null without locking
     *                     if no lock map is set for the current thread
     */
    public static ReentrantLock lockConnectionId(String connId) {
        // Without a lock map, no locking takes place and the caller gets null.
        if (tdsKeyLocksHolder.get() == null) {
            return null;
        }
        // computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent callers with the same
        // connId always receive the same lock.
        var lock = tdsKeyLocksHolder.get().computeIfAbsent(connId, s -> new ReentrantLock());
        lock.lock();
        return lock;
    }

    /**
     * Unlock the mutex for a FlowConnection ID
     *
     * @param connId       The FlowConnection ID
     */
    public static void unlockConnectionId(String connId) {
        if (tdsKeyLocksHolder.get() == null) {
            return;
        }
        var lock = tdsKeyLocksHolder.get().get(connId);
        // Skips the unlock when the current thread does not hold the lock, which avoids
        // IllegalMonitorStateException. The lock is reentrant, so each lock call needs its own
        // unlock.
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
