/*
 * Declares the store behind the caching manager: entries keyed by database name and node hash, a
 * running size, hit, miss, eviction and recreation counters, dropping backing tables, and the
 * write handshake of startWrite, completeWrite or failWrite, and waitForWrite. The manager calls
 * waitForWrite without holding its own lock, so an implementation has to handle it alongside
 * concurrent write calls.
 */
package com.vallalor.loom.cache;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.common.FlowEditSession;

import java.util.List;

/**
 * Materialization cache is use to retrieve and store materialized node (in physical tables).
 *
 * It addresses both
 *  - Application cache to avoid performing redundant SQL calls
 *  - Synchronization primitives for thread to communicate results
 */
public interface MaterializationCache {

    public static String TABLE_NOT_EXIST_ERROR_MSG = "does not exist";
    public static String CANNOT_DROP_TABLE_ERROR_MSG = "Unable to drop";

    CacheEntryImmutable get(String dbName, String nodeHash);

    void put(String dbName, String nodeHash, CacheEntryImmutable cacheEntry);

    void remove(String dbName, String nodeHash);

    /**
     * Removing a whole session is optional; the default throws UnsupportedOperationException.
     */
    default void remove(FlowEditSession flowEditSession) {
        throw new UnsupportedOperationException();
    }

    long getCacheSize();

    /**
     * Takes a signed delta; the manager passes a negative size when it removes an entry.
     */
    void addCacheSize(long size);

    void incrementCacheMiss();

    void incrementCacheHit();

    void incrementCacheEvicted();

    /**
     * Unlike the other counters, this one receives the node hash of the new entry.
     */
    void incrementCacheRecreated(String hash);

    void dropBackingTable(String hash, FlowEditSession flowEditSession);

    boolean startWrite(String dbName, String nodeHash);

    boolean failWrite(String dbName, String nodeHash);

    boolean waitForWrite(String dbName, String nodeHash);

    boolean completeWrite(String dbName, String nodeHash, long tableSize);

    void setNotStarted(String dbName, String nodeHash);

    void setIsSampled(String dbName, String nodeHash, boolean isSampled);

    boolean checkWriteHeartBeat(String dbName, String nodeHash);

    @VisibleForTesting
    void clear();

    @VisibleForTesting
    List<CacheEntryImmutable> getValues();

    @VisibleForTesting
    long getCacheEvicted();

    @VisibleForTesting
    long getCacheRecreated();

    @VisibleForTesting
    int getTombstoneCacheEntryKeySetSize();
}
