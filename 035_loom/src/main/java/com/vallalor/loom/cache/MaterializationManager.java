package com.vallalor.loom.cache;

/**
 * Hands out cache operations on a temp database and answers whether a node's result has been
 * written to the cache.
 */
public interface MaterializationManager {
    /** Starts a cache operation on the given temp database. */
    CacheOperation beginOperation(String dbName);

    /** True when the cache entry of the request has finished writing. */
    boolean hasWrittenEntry(CacheRequest request);
}
