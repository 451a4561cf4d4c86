/*
 * Converts between millisecond Unix epoch values and ZonedDateTime values, with values built from
 * an epoch always placed in UTC.
 */
package com.vallalor.expressions.common.datetimes;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class DateTimeUtils {

  public static ZonedDateTime fromUnixEpoch(long value) {
    final Instant instant = Instant.ofEpochMilli(value);
    // The zone only sets how the instant is shown, so toUnixEpoch returns the same millisecond it
    // was given.
    return ZonedDateTime.ofInstant(instant, ZoneOffset.UTC.normalized());
  }

  public static long toUnixEpoch(ZonedDateTime value) {
    return value.toInstant().toEpochMilli();
  }

}
