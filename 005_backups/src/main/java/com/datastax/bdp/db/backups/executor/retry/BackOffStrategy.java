package com.datastax.bdp.db.backups.executor.retry;

/**
 * How long to wait before retrying a failed task.
 */
public interface BackOffStrategy
{
    /** The wait before the given retry (1 for the first). */
    long delayMillis(int retry);

    /** 1s, 2s, 4s, ... doubling up to 5 minutes; dse.backups.retry_base_delay_ms sets the first wait. */
    static BackOffStrategy createExponentialBackOffStrategy()
    {
        long base = Long.getLong("dse.backups.retry_base_delay_ms", 1000);
        return retry -> Math.min(300_000L, base << Math.min(20, retry - 1));
    }
}
