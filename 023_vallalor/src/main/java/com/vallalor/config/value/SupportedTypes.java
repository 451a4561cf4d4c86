package com.vallalor.config.value;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class to validate types associated with ConfigStore values.
 */
public final class SupportedTypes {
    /**
     * Membership is tested with isAssignableFrom, so subclasses such as Integer, BigDecimal or
     * JsonObject also pass. The set is only iterated and never looked up by class.
     */
    private static final Collection<Class<?>> SUPPORTED_VALUE_TYPES = new HashSet<>(4);

    static {
        SUPPORTED_VALUE_TYPES.add(String.class);
        SUPPORTED_VALUE_TYPES.add(Boolean.class);
        SUPPORTED_VALUE_TYPES.add(JsonElement.class);
        SUPPORTED_VALUE_TYPES.add(Number.class);
    }

    private SupportedTypes() {
    }

    /**
     * Ensures that the given argument is an instance of a supported value type.
     * @param value The object to check
     * @throws IllegalArgumentException if the given argument is not an instance of a
     *         supported value type.
     */
    public static void assertIsSupportedValue(@Nullable Object value) {
        if (!isSupportedValueType(value)) {
            // The value is never null here: null counts as supported, so getClass is reached only
            // for a non-null value.
            throw new IllegalArgumentException("The type " + value.getClass().getSimpleName()
                    + " is not supported. Only Strings, Numbers, Booleans, and JsonElements are supported.");
        }
    }

    /**
     * Determines if the given argument is an instance of a supported value type.
     * Supported value types are {@code null} and classes that extend: <br>
     * {@link java.lang.String}
     * {@link java.lang.Boolean}
     * {@link java.lang.Number}
     * {@link com.google.gson.JsonElement}
     *
     * @param value The object to check
     * @return {@code true} if the given argument is an instance of a
     * supported value type; {@code false} otherwise.
     */
    @Contract("null -> true")
    public static boolean isSupportedValueType(@Nullable Object value) {
        // Null short-circuits before getClass, which matches the "null -> true" contract.
        return value == null || SUPPORTED_VALUE_TYPES.stream().anyMatch(type -> type.isAssignableFrom(value.getClass()));
    }
}
