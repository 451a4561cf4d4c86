/*
 * Renders Java values as expression literals. Each static method first converts the value through
 * TypeConverter and writes NULL when the result is null; otherwise it formats the value by type.
 * Strings are double-quoted with inner quotes doubled, and dates and datetimes are formatted in
 * UTC between # marks.
 */
package com.vallalor.loom.lang.api.types;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

public interface ExpressionConverter {
  ZoneId GMT = ZoneId.of("Z");

  DateTimeFormatter EXPRESSION_DATE_TIME_FORMAT =
      DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC.normalized());

  DateTimeFormatter EXPRESSION_DATE_FORMAT =
      DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC.normalized());

  String toExpression(Object val);

  static String toBooleanExpression(Object val) {
    Boolean bool = TypeConverter.convertToBoolean(val);
    if (bool == null) {
      // This is the bare keyword NULL, not a quoted string, so it stays distinct from the text
      // "NULL".
      return "NULL";
    }
    return bool ? "TRUE" : "FALSE";
  }

  static String toIntExpression(Object val) {
    Long number = TypeConverter.convertToLong(val);
    if (number == null) {
      return "NULL";
    }
    return number.toString();
  }

  static String toStringExpression(Object val) {
    String str = TypeConverter.convertToString(val);
    if (str == null) {
      return "NULL";
    }
    return escapeStringToTableau(str);
  }

  static String escapeStringToTableau(String str) {
    if (str == null) {
      return null;
    }

    // For example, He said "hi" becomes "He said ""hi""", including the outer quotes.
    return '"' + StringUtils.replace(str, "\"", "\"\"") + '"';
  }

  static String unEscapeStringFromTableau(String str) {
    if (str == null) {
      return null;
    }

    // first and last double quote should be the leading and trailing one.
    int firstQuote = str.indexOf('"');
    int lastQuote = str.lastIndexOf('"');
    // Two distinct quote positions are required; otherwise the input comes back unchanged, and the
    // assertion fails only when assertions are enabled.
    if (firstQuote == lastQuote || firstQuote == -1 || lastQuote == -1) {
      assert false;
      return str;
    }

    // Text outside the outermost quotes is dropped, so x"a""b"y yields a"b.
    String unwrappedString = str.substring(firstQuote + 1, lastQuote);

    return StringUtils.replace(unwrappedString, "\"\"", "\"");
  }

  static String toDoubleExpression(Object val) {
    Double number = TypeConverter.convertToDouble(val);
    if (number == null) {
      return "NULL";
    }
    return number.toString();
  }

  static String toDateExpression(Object val) {
    ZonedDateTime dateTime = TypeConverter.convertToDate(val);
    if (dateTime == null) {
      return "NULL";
    }
    // Only the date part is printed, in the form #yyyy-MM-dd#, and any time of day is discarded.
    return "#" + EXPRESSION_DATE_FORMAT.format(dateTime) + "#";
  }

  static String toDateTimeExpression(Object val) {
    ZonedDateTime dateTime = TypeConverter.convertToDateTime(val);
    if (dateTime == null) {
      return "NULL";
    }
    return "#" + EXPRESSION_DATE_TIME_FORMAT.format(dateTime) + "#";
  }
}
