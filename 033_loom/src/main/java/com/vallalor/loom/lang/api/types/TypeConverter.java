package com.vallalor.loom.lang.api.types;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Converts a value to the Java form of a {@link BasicType}. Null stays null; a value that cannot
 * be converted throws (NumberFormatException, DateTimeParseException or IllegalArgumentException).
 * Date and datetime values are ZonedDateTimes in UTC; numbers given for them are epoch
 * milliseconds.
 */
public final class TypeConverter {
  /**
   * The datetime literal format of expressions, in UTC, e.g. "2024-03-01 13:45:00".
   */
  public static final DateTimeFormatter DATE_TIME_FORMAT = ExpressionConverter.EXPRESSION_DATE_TIME_FORMAT;

  private static final DateTimeFormatter LOCAL_DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  private TypeConverter() {
  }

  public static Object noOp(Object value) {
    return value;
  }

  public static Boolean convertToBoolean(Object value) {
    if (value == null || value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue() != 0;
    }
    String text = value.toString().trim();
    if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
      return Boolean.valueOf(text);
    }
    throw new IllegalArgumentException("Not a boolean: " + value);
  }

  public static Long convertToLong(Object value) {
    if (value == null || value instanceof Long) {
      return (Long) value;
    }
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1L : 0L;
    }
    return Long.valueOf(value.toString().trim());
  }

  public static Integer convertToInt(Object value) {
    Long number = convertToLong(value);
    return number == null ? null : Math.toIntExact(number);
  }

  public static Double convertToDouble(Object value) {
    if (value == null || value instanceof Double) {
      return (Double) value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1.0 : 0.0;
    }
    return Double.valueOf(value.toString().trim());
  }

  public static String convertToString(Object value) {
    return value == null ? null : value.toString();
  }

  /**
   * Accepts ZonedDateTime, Instant, java.util.Date, LocalDateTime and LocalDate (taken as UTC),
   * epoch milliseconds, and text: digits as epoch milliseconds, ISO-8601 or "yyyy-MM-dd HH:mm:ss"
   * or "yyyy-MM-dd".
   */
  public static ZonedDateTime convertToDateTime(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof ZonedDateTime) {
      return ((ZonedDateTime) value).withZoneSameInstant(ZoneOffset.UTC);
    }
    if (value instanceof Instant) {
      return ((Instant) value).atZone(ZoneOffset.UTC);
    }
    if (value instanceof Date) {
      // java.sql.Date and java.sql.Time throw on toInstant(); Timestamp's keeps its nanoseconds.
      Date date = (Date) value;
      return (date instanceof Timestamp ? date.toInstant() : Instant.ofEpochMilli(date.getTime())).atZone(ZoneOffset.UTC);
    }
    if (value instanceof LocalDateTime) {
      return ((LocalDateTime) value).atZone(ZoneOffset.UTC);
    }
    if (value instanceof LocalDate) {
      return ((LocalDate) value).atStartOfDay(ZoneOffset.UTC);
    }
    if (value instanceof Number) {
      return Instant.ofEpochMilli(((Number) value).longValue()).atZone(ZoneOffset.UTC);
    }
    return parseDateTime(value.toString().trim());
  }

  /**
   * As {@link #convertToDateTime}, truncated to the start of the day in UTC.
   */
  public static ZonedDateTime convertToDate(Object value) {
    ZonedDateTime dateTime = convertToDateTime(value);
    return dateTime == null ? null : dateTime.truncatedTo(ChronoUnit.DAYS);
  }

  private static ZonedDateTime parseDateTime(String text) {
    if (text.matches("-?\\d+")) {
      return Instant.ofEpochMilli(Long.parseLong(text)).atZone(ZoneOffset.UTC);
    }
    if (text.length() == 10) {
      return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC);
    }
    try {
      return ZonedDateTime.parse(text).withZoneSameInstant(ZoneOffset.UTC);
    } catch (DateTimeParseException e) {
      DateTimeFormatter format = text.indexOf('T') > 0 ? DateTimeFormatter.ISO_LOCAL_DATE_TIME : LOCAL_DATE_TIME_FORMAT;
      return LocalDateTime.parse(text, format).atZone(ZoneOffset.UTC);
    }
  }
}
