package com.vallalor.loom.rest.runtime;

import com.google.common.annotations.VisibleForTesting;

/**
 * Factory to construct StatusMap.
 */
public class StatusMapFactory {

    /**
     * One instance shared by the whole process. setStatusMap replaces it for every caller.
     */
    private static StatusMap statusMap;

    /**
     * Set status map instance.
     *
     * @param statusMap status map to set.
     */
    @VisibleForTesting
    public static void setStatusMap(StatusMap statusMap) {
        StatusMapFactory.statusMap = statusMap;
    }

    /**
     * Get status map instance.
     *
     * @return status map instance.
     */
    public static StatusMap getStatusMap() {
        // Returns null until setStatusMap has been called.
        return statusMap;
    }
}
