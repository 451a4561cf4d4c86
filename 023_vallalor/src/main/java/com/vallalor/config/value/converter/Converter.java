package com.vallalor.config.value.converter;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts config values to T. The convert overloads throw instead of returning null when a value
 * cannot be converted.
 */
public interface Converter<T> {

    /**
     * Determines whether the given object can be converted to this converter's target type.  Note: false will always
     * be returned for {@code null}.
     *
     * @return {@code true} if the given object can be converted to this converter's target type.
     */
    @Contract("null -> false")
    boolean canConvert(@Nullable Object value);

    @NotNull T convert(@NotNull Object value);

    @NotNull T convert(boolean value);

    @NotNull T convert(@NotNull Number value);

    @NotNull T convert(@NotNull String value);

    @NotNull T convert(@NotNull JsonElement value);
}
