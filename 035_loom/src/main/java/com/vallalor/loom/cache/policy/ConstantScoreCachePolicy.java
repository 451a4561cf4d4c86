package com.vallalor.loom.cache.policy;

import com.vallalor.loom.cache.CacheEntryImmutable;

/**
 * This class is used to verify that the global cache correctly deletes the value with the lowest
 * eviction score. This class will always return a constant value when evaluated for eviction.
 */
public class ConstantScoreCachePolicy extends CachePolicy {

    /**
     * Every candidate gets this same score, so the policy never ranks one entry above another.
     */
    private long score;

    /**
     * Constructs a constant time eviction policy with the given score.
     *
     * @param score The score that this object has in the eviction policy.
     */
    public ConstantScoreCachePolicy(long score) {
        // NOTE: Cache eviction and tombstone creation is disabled for this policy.
        super(
                DEFAULT_CACHE_SIZE_LIMIT,
                DEFAULT_CACHE_EVICTION_TIMER_DELAY,
                DEFAULT_CACHE_EVICTION_TIMER_PERIOD,
                false,
                false);
        // The defaults passed to super are all kept unchanged, because each is positive or, for
        // the delay, already 0.
        this.score = score;
    }

    /**
     * Returns the constant score associated to this policy to determine eviction.
     *
     * @see CachePolicy#calculateEvictionScore(CacheEntryImmutable)
     */
    @Override
    public long calculateEvictionScore(
            CacheEntryImmutable candidate) {
        // The candidate is never read, so its contents have no effect on the score.
        return score;
    }

    /**
     * @see CachePolicy#getCacheEvictionTimerName()
     */
    @Override
    public String getCacheEvictionTimerName() {
        // A distinct name per policy lets the timer threads be told apart in stack traces.
        return "ConstantScoreCachePolicy.cacheEvictionTimer";
    }

}
