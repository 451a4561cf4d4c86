/*
 * Turns config values into Gson JsonElements. convert(Object) tries, in order, an existing
 * JsonElement, a number, a boolean-like value and finally plain text, asking NumericConverter and
 * BooleanConverter whether each applies; the typed overloads only wrap their argument.
 */
package com.vallalor.config.value.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonConverter implements Converter<JsonElement> {
    public static final JsonConverter INSTANCE = new JsonConverter();

    @Override
    @Contract("null -> false")
    public boolean canConvert(@Nullable Object value) {
        return value != null;
    }

    @Override
    @NotNull
    public JsonElement convert(@NotNull Object value) {
        if (JsonElement.class.isAssignableFrom(value.getClass())) {
            return (JsonElement) value;
        }

        // Numbers are tried before booleans, so the string "1" becomes the JSON number 1, not
        // true. Whole values, judged on the input's text, become long, e.g. "3.0" gives 3, or a
        // big integer when beyond the long range.
        // Fractional values become double.
        if (NumericConverter.INSTANCE.canConvert(value)) {
            Number number = NumericConverter.INSTANCE.convert(value);
            if (NumericConverter.isWholeNumber(value)) {
                return convert(wholeValue(number));
            }

            return convert(number.doubleValue());
        }

        if (BooleanConverter.INSTANCE.canConvert(value)) {
            // Reached by Booleans and words such as "yes" or "no", so "yes" becomes JSON true.
            return convert(BooleanConverter.INSTANCE.convert(value).booleanValue());
        }

        return convert(value.toString());
    }

    @NotNull
    private static Number wholeValue(@NotNull Number number) {
        // Whole values become a long where they fit and a BigInteger otherwise: Double 3.0 becomes
        // 3L, while "1e20", parsed as BigInteger 10^20, needs 67 bits and stays BigInteger. Other
        // Number types go straight to longValue.
        BigInteger whole;
        if (number instanceof BigInteger) {
            whole = (BigInteger) number;
        } else if (number instanceof BigDecimal) {
            whole = ((BigDecimal) number).toBigInteger();
        } else if ((number instanceof Double || number instanceof Float)
                && Double.isFinite(number.doubleValue())) {
            whole = new BigDecimal(number.doubleValue()).toBigInteger();
        } else {
            return number.longValue();
        }
        // A bitLength under 64 means the value lies within long's range, Long.MIN_VALUE included.
        return whole.bitLength() < 64 ? (Number) whole.longValue() : whole;
    }

    @Override
    @NotNull
    public JsonElement convert(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    @NotNull
    public JsonElement convert(@NotNull Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    @NotNull
    public JsonElement convert(@NotNull String value) {
        // Unlike convert(Object), nothing is parsed: an argument typed as String becomes a JSON
        // string even when it reads "1" or "true".
        return new JsonPrimitive(value);
    }

    @Override
    @NotNull
    public JsonElement convert(@NotNull JsonElement value) {
        return value;
    }
}
