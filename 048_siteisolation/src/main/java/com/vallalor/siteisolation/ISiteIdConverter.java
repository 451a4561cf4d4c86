package com.vallalor.siteisolation;

import java.util.Optional;

public interface ISiteIdConverter {
    /**
     * Returns the Site LUID given a Site ID
     *
     * @param id Site ID to look up
     * @return Site LUID for Site ID, or empty if Site not found
     */
    Optional<String> convertSiteIdToSiteLuid(int id);

    /**
     * Returns the Site ID given a Site LUID
     *
     * @param luid Site LUID to look up
     * @return Site ID for Site LUID, or empty if Site not found
     */
    Optional<Integer> convertSiteLuidToSiteId(String luid);

    /**
     * Defaults to the runtime class's fully qualified name, so each implementation reports its own
     * name unless it overrides this.
     */
    default String getName() {
        return this.getClass().getName();
    }
}
