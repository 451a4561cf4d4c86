/*
 * Mutable JSON reply summarising the cache: a total size plus a map of per-entry CacheEntryStatus
 * snapshots keyed by string. The setters return this for chaining. The map field stays null until
 * setCacheEntryStatuses is called, and the getter returns the stored map itself.
 */
package com.vallalor.loom.rest.api.caches;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class CacheStatusResponse {
    @JsonProperty
    private long cacheSize;

    @Nonnull
    @JsonProperty
    private Map<String, CacheEntryStatus> cacheEntryStatuses;

    public long getCacheSize() {
        return cacheSize;
    }

    public CacheStatusResponse setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        return this;
    }

    @Nonnull
    public Map<String, CacheEntryStatus> getCacheEntryStatuses() {
        return cacheEntryStatuses;
    }

    public CacheStatusResponse setCacheEntryStatuses(Map<String, CacheEntryStatus> cacheEntryStatuses) {
        this.cacheEntryStatuses = cacheEntryStatuses;
        return this;
    }
}
