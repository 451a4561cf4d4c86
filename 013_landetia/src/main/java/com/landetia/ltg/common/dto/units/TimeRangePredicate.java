/*
 * Tests whether a record's time lies in [minTime, maxTime), with both bounds required. A record at
 * minTime passes and one at maxTime fails.
 */
package com.landetia.ltg.common.dto.units;

import java.util.function.Predicate;

import org.immutables.value.Value;

@Value.Immutable
public interface TimeRangePredicate<T extends TimeRecord> extends Predicate<T> {

    TimeNanos getMinTime();

    TimeNanos getMaxTime();

    @Override
    default boolean test(final T t) {
        if (t.getTime().compareTo(getMinTime()) < 0) {
            return false;
        }
        return t.getTime().compareTo(getMaxTime()) < 0;
    }

}
