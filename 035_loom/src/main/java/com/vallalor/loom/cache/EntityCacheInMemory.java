package com.vallalor.loom.cache;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache for logical models implementation based on ConcurrentHashMap.
 * The map does not release items, so the values are kept as long as the cache exists.
 */

public class EntityCacheInMemory implements EntityCache {

    /**
     * A single map keyed by hash only. The session argument is ignored, so all sessions share
     * entries. remove(session) is not overridden and throws.
     */
    private ConcurrentHashMap<String, LogicalModel> cache = new ConcurrentHashMap<String, LogicalModel>();

    @Override
    public synchronized LogicalModel get(String hash, FlowEditSession flowEditSession) {
        return cache.get(hash);
    }

    @Override
    public synchronized void set(String hash, LogicalModel logicalModel, FlowEditSession flowEditSession) {
        cache.put(hash, logicalModel);
    }

    @Override
    public synchronized boolean remove(String hash, FlowEditSession flowEditSession) {
        // True only when a model was actually mapped to the hash.
        return cache.remove(hash) != null;
    }
}
