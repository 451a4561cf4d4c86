package com.vallalor.loom.rest.runtime;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.rest.api.Status;

import java.util.UUID;

/**
 * Represents an interface to store status of flow execution
 */
public interface StatusMap {
    /**
     * Get FlowStatus based on UUID
     *
     * @param uuid execution id.
     * @return flow status by execution id.
     */
    FlowStatus get(UUID uuid);

    /**
     * Put FlowStatus into StatusMap.
     * If etag does not match the stored version,
     * put will fail, no side effect will be made, return false.
     * If etag matches the stored version, put will succeed and the status is stored.
     *
     * @param uuid execution id.
     * @param flowStatus flow status to put.
     * @param etag expected etag value.
     * @return Return value signals whether put operation succeed or not.
     */
    boolean put(UUID uuid, FlowStatus flowStatus, UUID etag);

    /**
     * Remove status from status map by execution id.
     *
     * @param uuid execution uuid.
     */
    void remove(UUID uuid);

    /**
     * Return size of statusMap.
     *
     * @return size of status map.
     */
    int size();

    /**
     * Update status by uuid.
     *
     * @param uuid execution id.
     * @param status status to update.
     */
    void updateStatus(UUID uuid, Status status);

    /**
     * Get status of all jobs.
     *
     * @return status of all jobs in StatusMap.
     */
    @VisibleForTesting
    ImmutableMap<UUID, Status> getAllStatus();


    /**
     * Clears all status in StatusMap.
     */
    @VisibleForTesting
    void clear();
}
