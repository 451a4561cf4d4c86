/*
 * Statistics of the NotifyIngest thread pool, shared process-wide and brought up to date by
 * refresh.
 */
package com.valsaria.iotbridge.snowflake.ingest;

import java.util.concurrent.ThreadPoolExecutor;

public class NotifyThreadPoolInfo {

    /**
     * Replaced whenever getInstance receives a different executor, compared by identity, so a
     * caller holding the old instance keeps reading the old pool.
     */
    private static NotifyThreadPoolInfo instance;

    private final ThreadPoolExecutor executor;
    /**
     * Snapshot fields filled only by refresh. They read zero until the first refresh, and the
     * getters return the last snapshot, not live values.
     */
    private int poolSize;
    private int activeCount;
    private int queuedTasks;
    private long completedTasks;

    private NotifyThreadPoolInfo(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    /**
     * The shared instance, made anew when a different pool is handed in.
     */
    public static synchronized NotifyThreadPoolInfo getInstance(ThreadPoolExecutor executor) {
        if (instance == null || instance.executor != executor) {
            instance = new NotifyThreadPoolInfo(executor);
        }
        return instance;
    }

    /**
     * Synchronized with the readers, so toString shows the four values of a single refresh.
     */
    public synchronized void refresh() {
        poolSize = executor.getPoolSize();
        activeCount = executor.getActiveCount();
        // Counts the tasks waiting in the executor's queue, not the ones running.
        queuedTasks = executor.getQueue().size();
        completedTasks = executor.getCompletedTaskCount();
    }

    public synchronized int getPoolSize() {
        return poolSize;
    }

    public synchronized int getActiveCount() {
        return activeCount;
    }

    public synchronized int getQueuedTasks() {
        return queuedTasks;
    }

    public synchronized long getCompletedTasks() {
        return completedTasks;
    }

    @Override
    public synchronized String toString() {
        return "pool=" + poolSize + ", active=" + activeCount + ", queued=" + queuedTasks + ", completed=" + completedTasks;
    }
}
