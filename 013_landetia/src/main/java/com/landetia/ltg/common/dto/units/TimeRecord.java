/*
 * Anything stamped with a TimeNanos. DefaultTimeRecord is a generated holder of only that time.
 */
package com.landetia.ltg.common.dto.units;

import org.immutables.value.Value;

public interface TimeRecord {

    TimeNanos getTime();

    @Value.Immutable
    interface DefaultTimeRecord extends TimeRecord {}

}
