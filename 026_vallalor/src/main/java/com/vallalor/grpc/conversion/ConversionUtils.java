/*
 * Static helpers used when mapping Java values to and from protobuf messages.
 * getProtobufFieldSetterMethodName turns a schema field name into the name of its generated
 * builder method. The convert methods map time values to Timestamp and Duration and unwrap the
 * standard wrapper messages; each isConvertible check lists exactly the types that its convert
 * method accepts, and any other value, null included, makes convert throw
 * IllegalArgumentException.
 */
package com.vallalor.grpc.conversion;

import com.google.protobuf.BoolValue;
import com.google.protobuf.BytesValue;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DoubleValue;
import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.Message;
import com.google.protobuf.StringValue;
import com.google.protobuf.Timestamp;
import com.google.protobuf.UInt32Value;
import com.google.protobuf.UInt64Value;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

/**
 * Conversions between plain Java values and the protobuf types that stand for them on the wire: {@link Instant} and
 * {@link Date} as {@link Timestamp}, {@link Duration} as a protobuf Duration, and the wrapper messages
 * ({@link StringValue}, {@link DoubleValue}, ...) as their wrapped value.
 */
public final class ConversionUtils {
    private ConversionUtils() {
    }

    /**
     * Name of the builder method that sets the proto field {@code fieldName} (as written in the schema, e.g.
     * "paging_params"): setPagingParams, or addAll.../putAll... for repeated and map fields.
     */
    public static String getProtobufFieldSetterMethodName(String fieldName, Message.Builder builder) {
        // Looks the field up by its schema name, e.g. "paging_params", not by its camel-case Java
        // name.
        FieldDescriptor field = builder.getDescriptorForType().findFieldByName(fieldName);
        if (null == field) {
            throw new IllegalArgumentException("No field '" + fieldName + "' in message " + builder.getDescriptorForType().getFullName());
        }
        // Map fields are tested before repeated ones because protobuf also reports map fields as
        // repeated.
        String prefix = field.isMapField() ? "putAll" : field.isRepeated() ? "addAll" : "set";
        // Example: "paging_params" gives "setPagingParams"; a repeated "item_ids" gives
        // "addAllItemIds".
        return prefix + toCamelCase(field.getName());
    }

    /** Same rule as the protobuf Java generator: capitalize after '_' and after digits, and the first letter. */
    private static String toCamelCase(String name) {
        // Trace of "field2name": F,i,e,l,d, then '2' kept and the next letter capitalized, giving
        // "Field2Name". Underscores are dropped.
        StringBuilder result = new StringBuilder(name.length());
        boolean capitalizeNext = true;
        for (char c : name.toCharArray()) {
            if ('_' == c) {
                capitalizeNext = true;
            } else if (Character.isDigit(c)) {
                result.append(c);
                capitalizeNext = true;
            } else {
                result.append(capitalizeNext ? Character.toUpperCase(c) : c);
                capitalizeNext = false;
            }
        }
        return result.toString();
    }

    /**
     * Only these three are accepted by convertJavaToProtoBuf.
     */
    public static boolean isConvertibleToProtoBuf(Object value) {
        return value instanceof Instant || value instanceof Date || value instanceof Duration;
    }

    public static Object convertJavaToProtoBuf(Object value) {
        if (value instanceof Date) {
            // Dates go through Instant, so both become Timestamps; a Date carries only millisecond
            // precision.
            value = ((Date) value).toInstant();
        }
        if (value instanceof Instant) {
            Instant instant = (Instant) value;
            return Timestamp.newBuilder().setSeconds(instant.getEpochSecond()).setNanos(instant.getNano()).build();
        }
        if (value instanceof Duration) {
            Duration duration = (Duration) value;
            long seconds = duration.getSeconds();
            int nanos = duration.getNano();
            // A Java Duration always has nanos from 0 to 999,999,999, while a protobuf Duration
            // needs nanos of the same sign as seconds. Example: -1.5 s is seconds -2 and nanos
            // 500,000,000 in Java, and becomes seconds -1 and nanos -500,000,000.
            if (seconds < 0 && nanos > 0) {
                seconds += 1;
                nanos -= 1_000_000_000;
            }
            return com.google.protobuf.Duration.newBuilder().setSeconds(seconds).setNanos(nanos).build();
        }
        throw new IllegalArgumentException("No protobuf conversion for " + (null == value ? "null" : value.getClass().getName()));
    }

    public static boolean isConvertibleToJava(Object value) {
        return value instanceof Timestamp || value instanceof com.google.protobuf.Duration
            || value instanceof StringValue || value instanceof BoolValue || value instanceof BytesValue
            || value instanceof DoubleValue || value instanceof FloatValue
            || value instanceof Int32Value || value instanceof Int64Value
            || value instanceof UInt32Value || value instanceof UInt64Value;
    }

    public static Object convertProtoBufToJava(Object value) {
        if (value instanceof Timestamp) {
            Timestamp timestamp = (Timestamp) value;
            // Takes seconds and nanos as stored; Instant.ofEpochSecond normalizes the nanosecond
            // part.
            return Instant.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos());
        }
        if (value instanceof com.google.protobuf.Duration) {
            com.google.protobuf.Duration duration = (com.google.protobuf.Duration) value;
            // Duration.ofSeconds adds the nanos as an adjustment, so negative nanos work: -1 s
            // with -500,000,000 ns gives -1.5 s.
            return Duration.ofSeconds(duration.getSeconds(), duration.getNanos());
        }
        if (value instanceof StringValue) return ((StringValue) value).getValue();
        if (value instanceof BoolValue) return ((BoolValue) value).getValue();
        // Copies the bytes into a new array.
        if (value instanceof BytesValue) return ((BytesValue) value).getValue().toByteArray();
        if (value instanceof DoubleValue) return ((DoubleValue) value).getValue();
        if (value instanceof FloatValue) return ((FloatValue) value).getValue();
        if (value instanceof Int32Value) return ((Int32Value) value).getValue();
        if (value instanceof Int64Value) return ((Int64Value) value).getValue();
        // The unsigned wrappers return Java's signed int and long, so values above the signed
        // maximum read as negative numbers.
        if (value instanceof UInt32Value) return ((UInt32Value) value).getValue();
        if (value instanceof UInt64Value) return ((UInt64Value) value).getValue();
        throw new IllegalArgumentException("No Java conversion for " + (null == value ? "null" : value.getClass().getName()));
    }
}
