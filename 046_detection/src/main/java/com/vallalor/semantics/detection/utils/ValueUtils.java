/*
 * Converts between plain Java values, the SemanticsValue holder and strings according to a field's
 * DataType, and turns a field's sample values into value-to-frequency maps and back. The detectors
 * count samples through the two domain-count methods, which drop null samples and sum the
 * frequencies of samples that convert to the same key. The readers pick the slot that matches the
 * type, with DATE and DATETIME falling back to the number slot when no time is set.
 * getSemanticsValueFromValue fills one slot from a value, using the DataType when given and the
 * runtime class otherwise.
 */
package com.vallalor.semantics.detection.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import com.vallalor.semantics.api.contract.value.SemanticsValue;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ValueUtils {
  public static Comparable getValueFromSemanticsValue(SemanticsValue value, DataType dataType) {
    if (value == null) {
      return null;
    }
    // A null dataType makes the switch itself throw NullPointerException.
    switch (dataType) {
      case BOOL:
        // Boolean.valueOf yields true only for the text "true" in any case, so any other or
        // missing string gives false.
        return value.isBoolValue() != null ? value.isBoolValue() : Boolean.valueOf(value.getStringValue());
      case DATE: // fallthrough
      case DATETIME:
        if (value.getTimeValue() != null) {
          return value.getTimeValue();
        }
      case INT:
        // INT comes back as a Long from Math.round, rounding half up: 2.5 gives 3, -2.5 gives -2.
        return Math.round(value.getNumberValue());
      case FLOAT:
        return value.getNumberValue();
      case STRING:
        return value.getStringValue();
      case DATA_TYPE_UNSPECIFIED:
        throw new IllegalStateException("DataType of a user Field should always be specified.");
    }
    throw new IllegalStateException("Fail to get Value from SemanticsValue.");
  }

  // supporting different time string format.
  private static Long parseDateToEpochMilli(String dateStr) {
    // Tries the date-only pattern, then the date-time pattern, both read in UTC; a date-only
    // string maps to midnight UTC, and null is returned when neither parses.
    ZoneId GMT = ZoneId.of("Z");
    List<DateTimeFormatter> DATE_FORMATS = ImmutableList.of(
        DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(GMT)
    );
    for (DateTimeFormatter format: DATE_FORMATS) {
      try {
        LocalDate date = LocalDate.parse(dateStr, format);
        return date.atStartOfDay(GMT).toInstant().toEpochMilli();

      } catch (DateTimeParseException e) {
      }
    }
    List<DateTimeFormatter> DATE_TIME_FORMATS = ImmutableList.of(
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(GMT)
    );
    for (DateTimeFormatter format: DATE_TIME_FORMATS) {
      try {
        LocalDateTime datetime = LocalDateTime.parse(dateStr, format);
        return datetime.atZone(GMT).toInstant().toEpochMilli();

      } catch (DateTimeParseException e) {
      }
    }
    return null;
  }

  public static SemanticsValue getSemanticsValueFromValue(Comparable value, DataType dataType) {
    if (value == null) {
      return null;
    }
    // Without a DataType the slot is chosen from the value's runtime class instead.
    if (dataType == null) {
      return getSemanticsValueFromValue(value);
    }

    SemanticsValue semanticsValue = new SemanticsValue(null, null, null, null);
    switch (dataType) {
      case BOOL:
        semanticsValue.setBoolValue((Boolean) value);
        break;
      case DATE: // fallthrough
      case DATETIME:
        Long dateValueInEpochMilli = null;
        // Numbers are taken as epoch milliseconds as they are; a Double loses its fraction in
        // longValue.
        if (value instanceof Long || value instanceof Integer || value instanceof Double || value instanceof BigInteger) {
          dateValueInEpochMilli = ((Number) value).longValue();
        } else if (value instanceof String) {
          dateValueInEpochMilli = parseDateToEpochMilli(value.toString());
        } else if (value instanceof ZonedDateTime) {
          dateValueInEpochMilli = ((ZonedDateTime) value).toInstant().toEpochMilli();
        }
        // Any other type, or a string neither format parses, leaves this null and checkNotNull
        // throws NullPointerException.
        Preconditions.checkNotNull(dateValueInEpochMilli);
        semanticsValue.setTimeValue(dateValueInEpochMilli);
        break;
      case INT:
        if (value instanceof Integer) {
          semanticsValue.setNumberValue(Double.valueOf((Integer) value));
        } else if (value instanceof Long) {
          semanticsValue.setNumberValue(Double.valueOf((Long) value));
        }
        break;
      case FLOAT:
        // The casts below throw ClassCastException when the runtime type differs.
        semanticsValue.setNumberValue(((Number) value).doubleValue());
        break;
      case STRING:
        semanticsValue.setStringValue((String) value);
        break;
      case DATA_TYPE_UNSPECIFIED:
        throw new IllegalStateException("DataType of a user Field should always be specified.");
    }
    return semanticsValue;
  }

  public static SemanticsValue getSemanticsValueFromValue(Comparable value) {
    SemanticsValue semanticsValue = new SemanticsValue(null, null, null, null);
    // Only String, Integer, Double, Long, Boolean and Date are accepted; a Float or ZonedDateTime,
    // for instance, throws RuntimeException.
    if (value instanceof String) {
      semanticsValue.setStringValue((String) value);
    } else if (value instanceof Integer || value instanceof Double || value instanceof Long) {
      semanticsValue.setNumberValue(((Number) value).doubleValue());
    } else if (value instanceof Boolean) {
      semanticsValue.setBoolValue((Boolean) value);
    } else if (value instanceof Date) {
      semanticsValue.setTimeValue(((Date) value).getTime());
    } else {
      throw new RuntimeException("Unknown datatype");
    }
    return semanticsValue;
  }

  public static String getStringFromSemanticsValue(SemanticsValue value, DataType dataType) {
    if (value == null) {
      return null;
    }
    switch (dataType) {
      case BOOL: // fallthrough
      case STRING:
        // BOOL is read from the string slot; String.valueOf turns a missing string into the text
        // "null".
        return String.valueOf(value.getStringValue());
      case DATE: // fallthrough
      case DATETIME:
        // As in getValueFromSemanticsValue, a date with no time value falls through to the rounded
        // number.
        if (value.getTimeValue() != null) {
          return value.getTimeValue().toString();
        }
      case INT:
        return String.valueOf(Math.round(value.getNumberValue()));
      case FLOAT:
        return String.valueOf(value.getNumberValue());
      default:
        return null;
    }
  }

  /**
   * Keys are typed values, so distinct samples that convert alike merge: under INT, 1.6 with
   * frequency 3 and 2.4 with frequency 4 both round to 2 and yield {2: 7}.
   */
  public static Map<Object, Long> convertSampleValuesToDomainCount(Field field) {
    return field.sampleValues.stream().filter(v -> v.getValue() != null).collect(
        Collectors.toMap(
            dv -> ValueUtils.getValueFromSemanticsValue(dv.getValue(), field.dataType),
            dv -> dv.getFrequency(),
            Long::sum
        )
    );
  }

  /**
   * Same counting on lowercase strings, so "NY" and "ny" share one key with summed frequency; null
   * samples are filtered out before toLowerCase is reached.
   */
  public static Map<String, Long> convertSampleValuesToLowerCaseStringDomainCount(Field field) {
    return field.sampleValues.stream().filter(v -> v.getValue() != null).collect(
        Collectors.toMap(
            dv -> ValueUtils.getStringFromSemanticsValue(dv.getValue(), field.dataType).toLowerCase(),
            dv -> dv.getFrequency(),
            Long::sum
        )
    );
  }

  public static List<DistinctValue> convertDomainCountToSampleValues(
      Map<? extends Comparable, Long> domainCount,
      DataType dataType
  ) {
    // Each entry becomes one DistinctValue whose value is converted with the given DataType, a
    // null DataType choosing by runtime class.
    return domainCount.entrySet().stream().map(dc -> {
      DistinctValue distinctValue = new DistinctValue(getSemanticsValueFromValue(dc.getKey(), dataType), dc.getValue());
      distinctValue.setFrequency(dc.getValue());
      return distinctValue;
    }).collect(Collectors.toList());
  }
}
