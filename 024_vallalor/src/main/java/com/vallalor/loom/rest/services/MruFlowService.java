package com.vallalor.loom.rest.services;

import com.vallalor.loom.rest.api.mruFlows.MruFlowsMetadata;

import javax.annotation.Nonnull;

/**
 * Reads the mru docs metadata and replaces it as a whole; there is no per-entry update.
 */
public interface MruFlowService {

    /**
     * Get all the mru docs metadata
     *
     * @return collection of docs metadata.
     */
    MruFlowsMetadata getMruDocsMetadata();

    /**
     * Replace the entire mru docs metadata
     *
     * @param mruFlowsMetadata MruFlowsMetadata
     */
    void saveMruDocsMetadata(@Nonnull MruFlowsMetadata mruFlowsMetadata);
}
