package com.vallalor.siteisolation;

import java.util.function.Supplier;

/**
 * Runs a query (a storage or database call) in the context of one site, so that what it reads and
 * writes is isolated to that site.
 */
public interface ISingleSiteQueryHandler {

    /**
     * Runs the query with the given site as the current site and returns its result.
     */
    <T> T makeSingleSiteQuery(String siteLuid, Supplier<T> query);

    /**
     * Runs a query that returns nothing with the given site as the current site.
     */
    default void makeSingleSiteQuery(String siteLuid, Runnable query) {
        makeSingleSiteQuery(siteLuid, () -> {
            query.run();
            return null;
        });
    }
}
