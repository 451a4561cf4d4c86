/*
 * Tests an element by the month of its time in UTC, accepting it only when that month equals one
 * of the values in getIncludeMonths().
 */
package com.landetia.ltg.common.dto.units;

import java.util.function.Predicate;

import org.immutables.value.Value;

@Value.Immutable
public interface MonthRangePredicate<T extends TimeRecord> extends Predicate<T> {
    int[] getIncludeMonths();

    @Override
    default boolean test(final T t) {

        final int month = t.getTime().toUtcDateTime().getMonth().getValue();
        final int[] includes = getIncludeMonths();
        // An empty array rejects every element.
        for (final int m : includes) {
            if (month == m)
                return true;
        }
        return false;
    }
}
