/*
 * Parses config values into Numbers. Number objects pass through unchanged; text is parsed with
 * BigDecimal, and a whole result is returned as BigInteger while a fractional one stays
 * BigDecimal. canConvert attempts the string conversion and reports whether it threw, and the
 * isWholeNumber helpers, also used by JsonConverter, apply the same wholeness test.
 */
package com.vallalor.config.value.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NumericConverter implements Converter<Number> {
    public static final NumericConverter INSTANCE = new NumericConverter();

    @Override
    public boolean canConvert(@Nullable Object value) {
        if (value == null) {
            return false;
        }

        if (Number.class.isAssignableFrom(value.getClass())) {
            return true;
        }

        // Any non-Number, JsonElements included, is judged from its toString text; a failed parse
        // such as "abc" yields false instead of an exception.
        try {
            convert(value.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @NotNull
    public Number convert(@NotNull Object value) {
        if (Number.class.isAssignableFrom(value.getClass())) {
            return convert((Number) value);
        }

        return convert(value.toString());
    }

    @Override
    @Contract("_ -> fail")
    @NotNull
    public Number convert(boolean value) {
        // Booleans never convert, so this overload always throws.
        throw new NumberFormatException(String.format("Cannot convert %s to a Number.", value));
    }

    @Override
    @NotNull
    public Number convert(@NotNull Number value) {
        return value;
    }

    @Override
    @NotNull
    public Number convert(@NotNull String value) {
        // BigDecimal throws NumberFormatException on empty text or surrounding whitespace. "2.00"
        // gives BigInteger 2, "1e3" gives BigInteger 1000, and "2.50" stays BigDecimal 2.50.
        BigDecimal number = new BigDecimal(value);
        if (isWholeNumber(number)) {
            return number.toBigInteger();
        }

        return number;
    }

    @Override
    @NotNull
    public Number convert(@NotNull JsonElement value) {
        if (!value.isJsonPrimitive()) {
            throw new NumberFormatException(String.format("Cannot convert '%s' to a Number.", value));
        }

        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return primitive.getAsNumber();
        }

        // String primitives are parsed as text; a boolean primitive's text is not numeric and
        // throws.
        return convert(primitive.getAsString());
    }

    public static boolean isWholeNumber(@NotNull Object value) {
        return isWholeNumber(value.toString());
    }

    @Contract("null -> false")
    public static boolean isWholeNumber(@Nullable String value) {
        if (value == null) {
            return false;
        }

        try {
            return isWholeNumber(new BigDecimal(value));
        } catch (Exception e) {
            return false;
        }
    }

    @Contract("null -> false")
    public static boolean isWholeNumber(@Nullable BigDecimal value) {
        if (value == null) {
            return false;
        }

        // Zero or negative scale means no fractional digits, as with 1e3, whose scale is -3.
        if (value.scale() <= 0) {
            return true;
        }

        try {
            // With positive scale the value is whole only when all fractional digits are zero:
            // 3.000 passes, while 3.001 throws here and gives false.
            value.toBigIntegerExact();
            return true;
        } catch (ArithmeticException ex) {
            return false;
        }
    }
}
