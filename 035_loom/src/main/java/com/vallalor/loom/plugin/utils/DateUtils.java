/*
 * Converts between ISO-8601 text and epoch milliseconds. The two parsers read a date or date-time
 * string and attach the zone found in the text, or the JVM's default zone when the text has none.
 * `parse` reduces either parser's result to epoch milliseconds. The formatters render epoch
 * milliseconds in `DEFAULT_ZONE`, which is UTC unless reassigned.
 */
package com.vallalor.loom.plugin.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.function.Function;

public class DateUtils {

  private DateUtils() {
  }

  /**
   * Used only by the two epoch formatters; parsing falls back to the system default zone, not to
   * this field, and the field is not final.
   */
  public static ZoneId DEFAULT_ZONE =
      ZoneId.of("UTC");

  public static ZonedDateTime dateParser(String value) {
    DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE;
    TemporalAccessor parsed = formatter.parse(value);
    LocalDate date = LocalDate.from(parsed);
    // For a date with no offset, the result is midnight in the JVM's zone, so its epoch value
    // depends on the machine running it.
    return date.atStartOfDay(getZone(parsed));
  }

  public static ZonedDateTime dateTimeParser(String value) {
    DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;
    TemporalAccessor parsed = formatter.parse(value);
    LocalDateTime dateTime = LocalDateTime.from(parsed);
    return dateTime.atZone(getZone(parsed));
  }

  private static ZoneId getZone(TemporalAccessor parsed) {
    // use the parsed zone. If the value was missing from the string,
    // return the system default time zone.
    ZoneId zone = parsed.query(TemporalQueries.zone());
    if (zone == null) {
      zone = ZoneId.systemDefault();
    }
    return zone;
  }

  public static long parse(String value, Function<String, ZonedDateTime> parser) {
    // The parser is usually `dateParser` or `dateTimeParser` passed by reference.
    return parser.apply(value).toInstant().toEpochMilli();
  }

  public static String toISODateTime(Object epochMs) {
    // The `Object` is cast to `long` through `Long`, so only a boxed `Long` works; an `Integer`
    // throws `ClassCastException`.
    return epochMs == null
        ? null
        : DateTimeFormatter.ISO_DATE_TIME
            .withZone(DEFAULT_ZONE)
            .format(Instant.ofEpochMilli((long) epochMs));
  }

  public static String toISODate(Object epochMs) {
    return epochMs == null
        ? null
        : DateTimeFormatter.ISO_DATE
            .withZone(DEFAULT_ZONE)
            .format(Instant.ofEpochMilli((long) epochMs));
  }

  public static String toISOInstantWithoutZone(Instant instant) {
    // `ISO_INSTANT` always prints in UTC with a trailing `Z`, so no zone has to be set here.
    return instant == null ? null : DateTimeFormatter.ISO_INSTANT.format(instant);
  }
}
