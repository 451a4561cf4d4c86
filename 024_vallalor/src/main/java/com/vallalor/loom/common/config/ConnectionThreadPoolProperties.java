package com.vallalor.loom.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Properties for connection thread pool configuration.
 */
@ConfigurationProperties(prefix = "maestro.connection-thread-pool")
public class ConnectionThreadPoolProperties {

    /**
     * Core number of threads in the pool.
     */
    private int threadPoolSize;

    /**
     * Maximum number of threads in the pool.
     */
    private int maxThreadPoolSize;

    /**
     * Time in seconds to keep idle threads alive above the core pool size.
     */
    private long idleThreadTtlSeconds;

    /**
     * Values are bound through the setters from the maestro.connection-thread-pool prefix. Any
     * property left unset stays 0, because no defaults are given here.
     */
    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public int getMaxThreadPoolSize() {
        return maxThreadPoolSize;
    }

    public long getIdleThreadTtlSeconds() {
        return idleThreadTtlSeconds;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public void setMaxThreadPoolSize(int maxThreadPoolSize) {
        this.maxThreadPoolSize = maxThreadPoolSize;
    }

    public void setIdleThreadTtlSeconds(long idleThreadTtlSeconds) {
        this.idleThreadTtlSeconds = idleThreadTtlSeconds;
    }
}
