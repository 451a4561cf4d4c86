package com.vallalor.loom.common.datetimes;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class DateTimeUtils {

    /***
     * Creates a utc ZonedDateTime based on the instant in the long value.
     * The long value is in epoch number of 1/1000 seconds
     * @param value the number of milliseconds since the epoch
     * @return a ZonedDateTime representation of the value in the long parameter
     */
    public static ZonedDateTime fromUnixEpoch(long value) {
        // Millisecond resolution only, and the result is always in UTC.
        Instant instant = Instant.ofEpochMilli(value);
        return ZonedDateTime.ofInstant(instant, ZoneOffset.UTC.normalized());
    }

    /***
     * Converts a ZonedDateTime into a long value.  This long value will be in
     * milliseconds since the epoch.
     * @param value a ZonedDateTime representing the value to convert into a long.
     * @return The long value for the value represented by the parameter.
     */
    public static long toUnixEpoch(ZonedDateTime value) {
        // Sub-millisecond precision is dropped, so a round trip through fromUnixEpoch loses
        // nanoseconds and returns the instant in UTC, whatever the input zone.
        return value.toInstant().toEpochMilli();
    }

}
