package com.datastax.bdp.db.backups.destinations;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.util.concurrent.RateLimiter;

/**
 * One transfer rate limiter per store that sets transfer_rate_limit_mbs, in bytes per second.
 */
public class RateLimiterProvider
{
    private final Map<String, RateLimiter> limiters = new ConcurrentHashMap<>();

    public void onDestinationUpsert(BackupDestinationMetadata destination)
    {
        Optional<Integer> limit = destination.getTransferRateLimitMbs();
        if (limit.isPresent())
            limiters.put(destination.getName(), RateLimiter.create(limit.get() * 1024d * 1024d));
        else
            limiters.remove(destination.getName());
    }

    public void onDestinationDeletion(String destinationName)
    {
        limiters.remove(destinationName);
    }

    public void clear()
    {
        limiters.clear();
    }

    /** Waits until the store may transfer that many more bytes. */
    public void acquire(String destinationName, long bytes)
    {
        RateLimiter limiter = limiters.get(destinationName);
        if (limiter != null && bytes > 0)
            limiter.acquire((int) Math.min(Integer.MAX_VALUE, bytes));
    }
}
