package com.vallalor.loom.lang.api.logicalmodel;

/**
 * Represents metadata for an entity that was materialized.
 */
public class MaterializedPhysicalModel {
    /**
     * The hash value of the materialized data.
     */
    String hash;
    /**
     * The version of the last run
     */
    long lastRunVersion;
}
