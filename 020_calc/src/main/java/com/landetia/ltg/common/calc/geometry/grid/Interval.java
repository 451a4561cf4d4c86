package com.landetia.ltg.common.calc.geometry.grid;

import org.immutables.value.Value;

/**
 * A real interval [start, end).
 */
public interface Interval {

    double getStart();

    double getEnd();

    default double getCenter() {
        return 0.5 * (getStart() + getEnd());
    }

    /**
     * The plain interval, built by ImmutableDefaultInterval.
     */
    @Value.Immutable
    interface DefaultInterval extends Interval {
    }
}
