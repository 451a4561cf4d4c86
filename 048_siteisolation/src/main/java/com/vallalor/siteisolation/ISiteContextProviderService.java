package com.vallalor.siteisolation;

import java.util.Optional;

public interface ISiteContextProviderService {

    /**
     * Returns the current Site ID of the Site Context.
     *
     * @return The current Site ID or empty if there isn’t one
     */
    Optional<Integer> getCurrentSiteId();

    /**
     * LUID counterpart of getCurrentSiteId; empty when there is no current Site.
     */
    Optional<String> getCurrentSiteLuid();
}
