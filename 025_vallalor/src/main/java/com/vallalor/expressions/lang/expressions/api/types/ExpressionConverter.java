package com.vallalor.expressions.lang.expressions.api.types;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * A utility for converting an object into a string that can be put into the Tableau Expressions string that is used
 * match function input/output types and generate a reasonable AST for execution.
 */
public interface ExpressionConverter {

    String toExpression(Object val);

    /**
     * Both formatters carry a UTC zone, so a ZonedDateTime in another zone prints at its UTC
     * instant: 01:00 at +02:00 prints as 23:00 the day before.
     */
    DateTimeFormatter EXPRESSION_DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC.normalized());
    DateTimeFormatter EXPRESSION_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC.normalized());

    static String toBooleanExpression(Object val) {
        Boolean b = TypeConverter.convertToBoolean(val);
        if (b == null) {
            // A null from the converter renders as the bare literal NULL, unquoted.
            return "NULL";
        } else {
            return b ? "TRUE" : "FALSE";
        }
    }

    static String toIntExpression(Object val) {
        Long l = TypeConverter.convertToLong(val);
        if (l == null) {
            return "NULL";
        } else {
            return l.toString();
        }
    }

    static String toStringExpression(Object val) {
        String s = TypeConverter.convertToString(val);
        if (s == null) {
            return "NULL";
        } else {
            return escapeStringToTableau(s);
        }
    }

    // All string fields in Tableau use double quotes as the delimiter. In order to distinguish
    // a double quote within the string from the delimiter, the quote is repeated.
    static String escapeStringToTableau(String value) {
        if (value == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append('"');
        // Quotes are doubled, so ab"c becomes "ab""c" including the outer quotes.
        sb.append(StringUtils.replace(value, "\"", "\"\""));
        sb.append('"');
        return sb.toString();
    }

    static String toDoubleExpression(Object val) {
        Double number = TypeConverter.convertToDouble(val);
        if (number == null) {
            return "NULL";
        } else {
            // Double.toString switches to exponent form from 10^7 up, e.g. 1.0E7, and prints NaN
            // or Infinity as words.
            return number.toString();
        }
    }

    static String toDateExpression(Object val) {
        ZonedDateTime datetime = TypeConverter.convertToDate(val);
        if (datetime == null) {
            return "NULL";
        } else {
            // Output takes the form #yyyy-MM-dd#; any time of day is dropped after the shift to
            // UTC.
            return "#" + EXPRESSION_DATE_FORMAT.format(datetime) + "#";
        }
    }

    static String toDateTimeExpression(Object val) {
        ZonedDateTime datetime = TypeConverter.convertToDateTime(val);
        if (datetime == null) {
            return "NULL";
        } else {
            return "#" + EXPRESSION_DATE_TIME_FORMAT.format(datetime) + "#";
        }
    }
}
