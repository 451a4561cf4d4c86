package com.vallalor.grpc.channels;

import java.util.concurrent.atomic.AtomicInteger;

public final class SchemeNameGenerator {
    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Appends an increasing counter to the given scheme to produce a unique scheme name.
     * @param scheme base scheme name
     * @return new scheme, e.g., custom2 if the invoking scheme was "custom"
     */
    public static String incAndGet(String scheme) {
        // The counter is shared process-wide and atomic, so concurrent callers never get the same
        // name; the first call returns "custom1" for "custom".
        return scheme + counter.incrementAndGet();
    }
}
