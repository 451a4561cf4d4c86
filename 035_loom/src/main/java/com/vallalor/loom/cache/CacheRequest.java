package com.vallalor.loom.cache;

import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * CacheRequest is used in the CacheManagers as a handle to the cache entry
 * for the duration of one operation. Examples: cache fill, query.
 *
 * Public methods/constructors are for the cache managers.
 */
public class CacheRequest {

    @Nonnull
    private final String nodeHash;
    private String dbName;

    /**
     * nodeHash must be non-null. dbName may be null and is never checked.
     */
    public CacheRequest(String nodeHash, String dbName) {
        Preconditions.checkNotNull(nodeHash);
        this.nodeHash = nodeHash;
        this.dbName = dbName;
    }

    public String getNodeHash() {
        return nodeHash;
    }

    public String getDbName() {
        return dbName;
    }

    /**
     * Equality and hashCode use only nodeHash, so two requests for the same node with different
     * dbName values are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ( !(obj instanceof CacheRequest)) {
            return false;
        }
        CacheRequest that = (CacheRequest) obj;
        return Objects.equals(this.nodeHash, that.nodeHash);
    }

    @Override
    public int hashCode() {
        return nodeHash.hashCode();
    }
}
