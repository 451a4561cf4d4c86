/*
 * Computes a 64-bit murmur3 hash of an arbitrary object graph, taking a seed so that results can
 * be chained. hashValue dispatches on runtime type: nulls, numbers, strings, dates, enums,
 * booleans and primitive arrays are hashed directly, while iterables and object arrays feed each
 * element back through hashValue, using each result as the next seed. Any other object goes to
 * hashComplexObject, which walks its instance fields in name order and hashes each through
 * hashField, which again calls hashValue. The result therefore depends on element order and field
 * names but not on field declaration order.
 */
package com.vallalor.loom.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.chrono.ChronoLocalDateTime;
import java.time.chrono.ChronoZonedDateTime;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.DoubleAccumulator;
import java.util.concurrent.atomic.DoubleAdder;

import net.openhft.hashing.LongHashFunction;

import org.apache.commons.lang3.reflect.FieldUtils;

public class ObjectHashingFun {

    public static long hashValue(long seed, Object value) {
        if (value == null) {
            return LongHashFunction.murmur_3(seed).hashVoid();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            long valToHash = 0;
            // Only these double-like types keep their raw IEEE bits. Every other Number goes
            // through longValue, so a Float or BigDecimal of 1.5 becomes 1 and hashes the same as
            // Integer 1.
            if (value instanceof Double || value instanceof DoubleAccumulator || value instanceof DoubleAdder) {

                valToHash = Double.doubleToRawLongBits(number.doubleValue());
                return LongHashFunction.murmur_3(seed).hashLong(valToHash);
            } else {
                valToHash = number.longValue();
            }
            return LongHashFunction.murmur_3(seed).hashLong(valToHash);
        }
        if (value instanceof String) {
            return LongHashFunction.murmur_3(seed).hashChars((String) value);
        }
        // Date-like values contribute only their int hashCode, widened to long before hashing.
        if (value instanceof Date || value instanceof ChronoLocalDateTime || value instanceof ChronoZonedDateTime) {
            return LongHashFunction.murmur_3(seed).hashLong(value.hashCode());
        }
        if (value instanceof Enum) {
            final Enum enumValue = (Enum) value;
            // The enum's class name is hashed first and that result seeds the ordinal hash.
            // Ordinal 0 of two different enum types therefore yields different values.
            long retVal = LongHashFunction.murmur_3(seed).hashChars(enumValue.getDeclaringClass().getCanonicalName());
            return LongHashFunction.murmur_3(retVal).hashInt(((Enum) value).ordinal());
        }
        if (value instanceof Boolean) {
            boolean boolVal = (Boolean) value;
            return LongHashFunction.murmur_3(seed).hashBoolean(boolVal);
        }
        // Elements chain through hashValue. An empty Iterable returns the seed unchanged.
        if (value instanceof Iterable) {
            long retVal = seed;
            for (final Object childObject : (Iterable) value) {
                retVal = hashValue(retVal, childObject);
            }
            return retVal;
        }

        // Primitive arrays are hashed in a single call from the seed rather than element by
        // element. They take a different path from a boxed List of the same values.
        if (value instanceof boolean[]) {
            return LongHashFunction.murmur_3(seed).hashBooleans((boolean[]) value);
        }

        if (value instanceof byte[]) {
            return LongHashFunction.murmur_3(seed).hashBytes((byte[]) value);
        }

        if (value instanceof short[]) {
            return LongHashFunction.murmur_3(seed).hashShorts((short[]) value);
        }

        if (value instanceof char[]) {
            return LongHashFunction.murmur_3(seed).hashChars((char[]) value);
        }
        if (value instanceof int[]) {
            return LongHashFunction.murmur_3(seed).hashInts((int[]) value);
        }

        if (value instanceof long[]) {
            return LongHashFunction.murmur_3(seed).hashLongs((long[]) value);
        }
        // Each float's raw int bits are chained as the next seed. An empty array returns the seed
        // unchanged.
        if (value instanceof float[]) {
            float[] floats = (float[]) value;
            long retVal = seed;
            for (float afloat : floats) {
                retVal = LongHashFunction.murmur_3(retVal).hashInt(Float.floatToRawIntBits(afloat));
            }
            return retVal;
        }
        if (value instanceof double[]) {
            double[] doubles = (double[]) value;
            long retVal = seed;
            for (double adouble : doubles) {
                retVal = LongHashFunction.murmur_3(retVal).hashLong(Double.doubleToRawLongBits(adouble));
            }
            return retVal;
        }
        if (value instanceof Object[]) {
            Object[] objects = (Object[]) value;
            long retVal = seed;
            for (Object object : objects) {
                retVal = hashValue(retVal, object);
            }
            return retVal;
        }

        return hashComplexObject(seed, value);
    }

    static long hashComplexObject(long seed, Object object) {
        if (object == null) {
            return LongHashFunction.murmur_3(seed).hashVoid();
        }
        long currValue = seed;
        List<Field> fields = FieldUtils.getAllFieldsList(object.getClass());
        // Sorting by name gives a stable field order across JVM runs. Same-named fields from a
        // class and its superclass keep the relative order that getAllFieldsList returned, because
        // List.sort is stable.
        fields.sort(Comparator.comparing(Field::getName));
        for (Field field : fields) {
            // Static fields are skipped so that only per-instance state affects the hash.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            currValue = hashField(currValue, field, object);
        }
        return currValue;
    }

    static long hashField(long seed, Field field, Object object) {
        try {
            // forceAccess true reads private fields too. An IllegalAccessException is rethrown
            // unchecked, so callers never see a checked exception.
            Object value = FieldUtils.readField(field, object, true);
            return hashValue(seed, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
