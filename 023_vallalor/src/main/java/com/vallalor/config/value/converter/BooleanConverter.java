/*
 * Decides whether an arbitrary config value reads as a boolean and converts it. It accepts Boolean
 * objects, numbers equal to 0 or 1, the case-insensitive words t, true, y, yes, f, false, n and
 * no, numeric text worth 0 or 1 such as "1.00", and JSON primitives holding any of these.
 * canConvert and the convert overloads apply the same rules, so convert(Object) checks canConvert
 * first and then routes by type, with numeric text parsed through NumericConverter.
 */
package com.vallalor.config.value.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanConverter implements Converter<Boolean> {
    public static final BooleanConverter INSTANCE = new BooleanConverter();

    @Override
    @Contract("null -> false")
    public boolean canConvert(@Nullable Object value) {
        if (value == null) {
            return false;
        }

        Class<?> valueClass = value.getClass();

        if (Boolean.class == valueClass) {
            return true;
        }

        // Numbers are judged by their double value, so Integer 1, Long 0 and Double 1.0 pass while
        // 2 or 0.5 fail.
        if (Number.class.isAssignableFrom(valueClass)) {
            return isConvertibleNumber((Number) value);
        }

        String str = value.toString();

        // A JSON primitive is checked by its raw content, so the JSON string "yes" is read as yes
        // rather than with its quotes; arrays and objects keep their printed text, which matches
        // no rule and fails.
        if (JsonElement.class.isAssignableFrom(valueClass)) {
            JsonElement e = (JsonElement) value;
            if (e.isJsonPrimitive()) {
                str = e.getAsString();
            }
        }

        // Numeric text counts only when its value is exactly 0 or 1: "1.0" parses to 1 and passes,
        // while "0.5" and "2" fail.
        return isTrueString(str) || isFalseString(str)
                || (NumericConverter.INSTANCE.canConvert(str)
                        && isConvertibleNumber(NumericConverter.INSTANCE.convert(str).doubleValue()));
    }

    @Override
    @NotNull
    public Boolean convert(@NotNull Object value) {
        if (!canConvert(value)) {
            throw new ClassCastException(String.format("Cannot convert '%s' to a boolean", value));
        }

        if (Boolean.class == value.getClass()) {
            return (Boolean) value;
        }

        // JSON string primitives print with quotes, so read their content instead
        if (JsonElement.class.isAssignableFrom(value.getClass())) {
            return convert((JsonElement) value);
        }

        // Numbers also arrive here as text: Integer 1 prints "1", which isTrueString accepts, and
        // Double 1.0 prints "1.0", which takes the numeric path.
        return convert(value.toString());
    }

    @Override
    @NotNull
    public Boolean convert(boolean value) {
        return value;
    }

    @Override
    @NotNull
    public Boolean convert(@NotNull Number value) {
        // Compared as doubles, so both 0 and -0.0 give false.
        if (value.doubleValue() == 0) {
            return false;
        }

        if (value.doubleValue() == 1) {
            return true;
        }

        throw new ClassCastException(String.format("Cannot convert '%s' to a boolean", value));
    }

    @Override
    @NotNull
    public Boolean convert(@NotNull String value) {
        if (isTrueString(value)) {
            return true;
        }

        if (isFalseString(value)) {
            return false;
        }

        if (NumericConverter.INSTANCE.canConvert(value)) {
            // The parsed double boxes into convert(Number), which throws unless the value is
            // exactly 0 or 1.
            return convert(NumericConverter.INSTANCE.convert(value).doubleValue());
        }

        throw new ClassCastException(String.format("Cannot convert '%s' to a boolean", value));
    }

    @Override
    @NotNull
    public Boolean convert(@NotNull JsonElement value) {
        if (!value.isJsonPrimitive()) {
            throw new ClassCastException(String.format("Cannot parse '%s' to a boolean.", value));
        }

        JsonPrimitive primitive = value.getAsJsonPrimitive();
        // Numbers and strings inside a primitive go through the string rules, so JSON 1 is true
        // and JSON "no" is false.
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }

        return convert(primitive.getAsString());
    }

    private static boolean isConvertibleNumber(Number value) {
        double num = value.doubleValue();
        return num == 0 || num == 1;
    }

    private static boolean isTrueString(@NotNull String value) {
        final String lowerCase = value.toLowerCase();
        // Every accepted word is at most five characters long, so longer input skips the switch
        // and returns false.
        if (lowerCase.length() <= 5) {
            switch (lowerCase) {
                case "true":
                case "t":
                case "yes":
                case "y":
                case "1":
                    return true;
            }
        }
        return false;
    }

    private static boolean isFalseString(@NotNull String value) {
        final String lowerCase = value.toLowerCase();
        if (lowerCase.length() <= 5) {
            switch (lowerCase) {
                case "false":
                case "f":
                case "no":
                case "n":
                case "0":
                    return true;
            }
        }
        return false;
    }
}
