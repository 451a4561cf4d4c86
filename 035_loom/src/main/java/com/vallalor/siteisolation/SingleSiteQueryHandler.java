package com.vallalor.siteisolation;

import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * Makes the site of a single-site query the current site of the calling thread while the query
 * runs (read through {@link #getCurrentSiteLuid()}), and restores the site that was current before.
 */
@Component
public class SingleSiteQueryHandler implements ISingleSiteQueryHandler {
    private static final ThreadLocal<String> CURRENT_SITE_LUID = new ThreadLocal<>();

    @Override
    public <T> T makeSingleSiteQuery(String siteLuid, Supplier<T> query) {
        String previous = CURRENT_SITE_LUID.get();
        CURRENT_SITE_LUID.set(siteLuid);
        try {
            return query.get();
        } finally {
            if (previous == null) {
                CURRENT_SITE_LUID.remove();
            } else {
                CURRENT_SITE_LUID.set(previous);
            }
        }
    }

    /** The site of the single-site query running on this thread, empty outside of one. */
    public Optional<String> getCurrentSiteLuid() {
        return Optional.ofNullable(CURRENT_SITE_LUID.get());
    }
}
