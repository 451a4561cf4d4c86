package com.vallalor.loom.cache.policy;

import com.vallalor.loom.cache.CacheEntryImmutable;

/**
 * Implements the Least-Recently-Used cache eviction algorithm, by only considering the last access
 * time of the cache entry.
 */
public class LruCachePolicy  extends CachePolicy {

    /**
     * Returns the timestamp of the last time this cache entry was accessed.
     *
     * @see CachePolicy#calculateEvictionScore(CacheEntryImmutable)
     */
    @Override
    public long calculateEvictionScore(
            CacheEntryImmutable candidate) {
        // An entry accessed longer ago has a smaller timestamp, so it gets a lower score. Since
        // the cache evicts the lowest scores, the least recently used entries go first.
        return candidate.getLastAddRefTime();
    }

    /**
     * The name is kept distinct from the other policies' timer names so the threads are
     * recognisable in traces.
     */
    @Override
    public String getCacheEvictionTimerName() {
        return "LruCachePolicy.cacheEvictionTimer";
    }

    /**
     * Constructs a cache policy with the Least-Recently-Used algorithm.
     * @param cacheSizeLimit The global cache will evict objects when it reaches this limit.
     * @param scheduleDelay The delay before the eviction thread is started.
     * @param schedulePeriod The period between cache eviction scans.
     * @param cacheEvictionEnabled Is the cache eviction task enabled?
     * @param cacheEntryTombstoneEnabled Should forced eviction leave behind tombstone entries?
     */
    public LruCachePolicy(long cacheSizeLimit, long scheduleDelay, long schedulePeriod,
                          boolean cacheEvictionEnabled, boolean cacheEntryTombstoneEnabled) {
        // Arguments of zero or below are replaced by the base constructor's defaults. For example,
        // a schedulePeriod of 0 becomes 20000.
        super(cacheSizeLimit, scheduleDelay, schedulePeriod,
                cacheEvictionEnabled, cacheEntryTombstoneEnabled);
    }

}
