package com.vallalor.loom.execution.engine;

import com.vallalor.loom.lang.api.logicalmodel.Entity;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

// This is like QueryContext but for cache requests.
// We can extend this more thoroughly if we need it, but for now its just this.
public class CacheQueryContext {

    /**
     * The entity that CacheService resolves from the entity cache for the request's flow hash.
     */
    @Nonnull private final Entity entity;
    /**
     * Copied from the request, and null when the request has none.
     */
    @Nullable private final Long highWaterMark;

    public CacheQueryContext(
          @Nonnull Entity entity,
          @Nullable Long highWaterMark) {
        this.entity = entity;
        this.highWaterMark = highWaterMark;
    }

    @Nonnull
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public Long getHighWaterMark() {
        return highWaterMark;
    }
}
