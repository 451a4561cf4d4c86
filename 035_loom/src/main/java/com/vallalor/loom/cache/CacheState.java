/*
 * Lists the states a cache entry passes through while in use and maps each to a lowercase
 * description.
 */
package com.vallalor.loom.cache;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The states of a cache entry while being used.
 */
enum CacheState {
    NOT_STARTED,
    BEING_FILLED,
    FULL,
    FAILED,
    DROPPED;

    @JsonIgnore
    public static String getStateDescription(CacheState cacheState) {
        // A null state throws NullPointerException at this switch rather than reaching the default
        // branch.
        switch (cacheState) {
           case NOT_STARTED: return "not started";
           case BEING_FILLED: return "being filled";
           case FULL: return "full";
           case FAILED: return "failed";
           case DROPPED: return "dropped";
           default: return "unknown";
        }
    }
}
