/*
 * JSON snapshot of one cache entry: its flow hash, last access time, size and fill time. Jackson
 * rebuilds it through the creator constructor, and the second constructor copies the values from a
 * CacheEntryImmutable. There are getters but no setters, so the values stay fixed after
 * construction.
 */
package com.vallalor.loom.rest.api.caches;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.cache.CacheEntryImmutable;

import javax.annotation.Nonnull;

public class CacheEntryStatus {
    @Nonnull
    @JsonProperty
    private String flowHash;

    @JsonProperty
    private long lastAccessTime;

    @JsonProperty
    private long size;

    @JsonProperty
    private long elapsedFillTime;

    @JsonCreator
    public CacheEntryStatus(
            @JsonProperty("flowHash") String flowHash,
            @JsonProperty("lastAccessTime") long lastAccessTime,
            @JsonProperty("size") long size,
            @JsonProperty("elapsedFillTime") long elapsedFillTime
    ) {
        this.flowHash = flowHash;
        this.lastAccessTime = lastAccessTime;
        this.size = size;
        this.elapsedFillTime = elapsedFillTime;
    }

    /**
     * Copies four values as they are at this moment. lastAccessTime comes from the entry's last
     * add-ref time and size from its approximate size, so later changes to the entry don't show up
     * here.
     */
    public CacheEntryStatus(CacheEntryImmutable cacheEntryImmutable) {
        this.flowHash = cacheEntryImmutable.getHash();
        this.lastAccessTime = cacheEntryImmutable.getLastAddRefTime();
        this.size = cacheEntryImmutable.getApproximateSize();
        this.elapsedFillTime = cacheEntryImmutable.getElapsedFillTime();
    }

    @Nonnull
    public String getFlowHash() {
        return flowHash;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public long getSize() {
        return size;
    }

    public long getElapsedFillTime() {
        return elapsedFillTime;
    }
}
