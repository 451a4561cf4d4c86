package com.vallalor.loom.cache;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;

/**
 * EntityCache is a cache to store LQM models for a hash
 */
public interface EntityCache {
    LogicalModel get(String hash, FlowEditSession flowEditSession);

    void set(String hash, LogicalModel logicalModel, FlowEditSession flowEditSession);

    boolean remove(String hash, FlowEditSession flowEditSession);

    /**
     * Removing everything for a session is optional. Implementations that do not override this
     * throw UnsupportedOperationException.
     */
    default void remove(FlowEditSession flowEditSession) {
        throw new UnsupportedOperationException();
    }
}
