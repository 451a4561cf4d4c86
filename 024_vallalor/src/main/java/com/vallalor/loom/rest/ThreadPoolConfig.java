/*
 * Holds optional thread pool sizes and a keep-alive time, and fills in defaults for any value left
 * null. Core and max defaults scale with the processor count but never fall below fixed minimums.
 * The query thread limit falls back to the resolved max thread count.
 */
package com.vallalor.loom.rest;

/**
 * Thread pool configuration information.
 */
public class ThreadPoolConfig {

    public ThreadPoolConfig(Integer coreThreads, Integer maxThreads, Integer maxQueryThreads, Long keepAliveTime) {
        this.coreThreads = coreThreads;
        this.maxThreads = maxThreads;
        this.keepAliveTime = keepAliveTime;
        this.maxQueryThreads = maxQueryThreads;
    }

    Integer coreThreads;
    Integer maxThreads;
    Integer maxQueryThreads;
    Long keepAliveTime;

    public int coreThreadsOrDefault() { return coreThreads != null ? coreThreads : defaultCoreThreads(); }

    public int maxThreadsOrDefault() {
        return maxThreads != null ? maxThreads : defaultMaxThreads();
    }

    /**
     * A null query limit follows the resolved max, so with nothing configured on 8 processors it
     * also becomes 40.
     */
    public int maxQueryThreadsOrDefault() { return maxQueryThreads != null ? maxQueryThreads : maxThreadsOrDefault(); }

    public long keepAliveTimeOrDefault() {
        return keepAliveTime != null ? keepAliveTime : DEFAULT_KEEPALIVE_MILLIS;
    }

    /**
     * Half the processors, at least 10: on 8 processors max(4, 10) gives 10, and on 64 processors
     * it gives 32.
     */
    private int defaultCoreThreads() { return Math.max(Runtime.getRuntime().availableProcessors() / 2, MIN_CORE_THREADS); }

    /**
     * All the processors, at least 40: on 8 processors max(8, 40) gives 40.
     */
    private int defaultMaxThreads() { return Math.max(Runtime.getRuntime().availableProcessors(), MIN_TOTAL_THREADS); }

    private static final int MIN_CORE_THREADS = 10;
    private static final int MIN_TOTAL_THREADS = 40;
    private static final long DEFAULT_KEEPALIVE_MILLIS = 60_000L;
}
