package com.vallalor.loom.cache.policy;

import com.vallalor.loom.cache.CacheEntryImmutable;

/**
 * Cache eviction policies extend this class in order to implement cache eviction timers,
 * and calculate the cache eviction score for cached entries.
 */
public abstract class CachePolicy {

    protected static final long DEFAULT_CACHE_SIZE_LIMIT = 2000000000L /* 2GB */;
    protected static final long DEFAULT_CACHE_EVICTION_TIMER_DELAY = 0L /* 0 seconds */;
    protected static final long DEFAULT_CACHE_EVICTION_TIMER_PERIOD = 20000L /* 20 seconds */;

    /**
     * These fields are protected and not final, so a subclass can change them after construction,
     * and the getters below then return the changed values.
     */
    protected long cacheSizeLimit;
    protected long scheduleDelay;
    protected long schedulePeriod;
    protected boolean cacheEvictionEnabled;
    protected boolean cacheEntryTombstoneEnabled;

    /**
     * Returns the score used by the eviction timer. Each implementation of this class
     * implements their own logic for generating this score. The global cache can then use
     * these eviction scores to evict the lowest cached information.
     *
     * @param candidate The current candidate for eviction.
     * @return The score used to determine if this candidate should be evicted.
     */
    public abstract long calculateEvictionScore(
            CacheEntryImmutable candidate);

    /**
     * Returns the timer's name that will be shown in thread/stack traces.
     * @return The name of the timer.
     */
    public abstract String getCacheEvictionTimerName();

    /**
     * Constructs a new policy that decides which objects within the global cache are considered for
     * eviction.
     *
     * @param cacheSizeLimit The upper limit of the global cache size, before eviction is required.
     * @param delay The delay before the eviction thread is started.
     * @param period The period between cache eviction scans.
     * @param cacheEvictionEnabled The state of whether the cache eviction task is running.
     * @param cacheEntryTombstoneEnabled The state of whether tombstones are left after force
     *        eviction.
     */
    public CachePolicy(
            long cacheSizeLimit,
            long delay,
            long period,
            boolean cacheEvictionEnabled,
            boolean cacheEntryTombstoneEnabled) {
        // A limit of zero or below falls back to the default, so callers can pass 0 to mean "use
        // the default". For example, 0 becomes 2000000000.
        this.cacheSizeLimit = (cacheSizeLimit > 0L ? cacheSizeLimit : DEFAULT_CACHE_SIZE_LIMIT);
        // The default delay is itself 0, so any delay of zero or below ends up as 0. A negative
        // delay never reaches the timer.
        this.scheduleDelay = (delay > 0L ? delay : DEFAULT_CACHE_EVICTION_TIMER_DELAY);
        // This keeps schedulePeriod always positive. For example, 0 or -5 becomes 20000, which is
        // 20 seconds going by the constant's own comment.
        this.schedulePeriod = (period > 0L ? period : DEFAULT_CACHE_EVICTION_TIMER_PERIOD);
        this.cacheEvictionEnabled = cacheEvictionEnabled;
        this.cacheEntryTombstoneEnabled = cacheEntryTombstoneEnabled;
    }

    public long getCacheSizeLimit() {
        return cacheSizeLimit;
    }

    public long getScheduleDelay() {
        return scheduleDelay;
    }

    public long getSchedulePeriod() {
        return schedulePeriod;
    }

    public boolean isCacheEvictionEnabled() {
        return cacheEvictionEnabled;
    }

    public boolean isCacheEntryTombstoneEnabled() {
        return cacheEntryTombstoneEnabled;
    }

}
