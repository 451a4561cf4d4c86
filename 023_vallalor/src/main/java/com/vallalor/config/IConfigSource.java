package com.vallalor.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.vallalor.config.listener.IConfigValueChangeListener;
import com.vallalor.config.value.converter.BooleanConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of config values and feature flags. Values are looked up by key for a scope, given as a
 * params map (see {@link com.vallalor.config.scope.Scope}); a null map means the server scope.
 * Values are Strings, Numbers, Booleans or JsonElements.
 */
public interface IConfigSource {

    @NotNull
    String getName();

    /**
     * Whether the source holds a value for the key in any scope.
     */
    boolean isKnown(@NotNull String key);

    /**
     * The value of the key for the scope, or null when the source has none.
     */
    @Nullable
    Object getValue(@NotNull String key, @Nullable Map<String, Object> params);

    /**
     * Every value the source holds for the scope, by key, each as a JsonElement.
     */
    @NotNull
    Map<String, Object> getAllValues(@Nullable Map<String, Object> params);

    /**
     * Calls the listener whenever the value of the key for the scope changes.
     */
    void addValueChangeListener(@NotNull String key, @Nullable Map<String, Object> params,
                                @NotNull IConfigValueChangeListener listener);

    /**
     * The value as text: a JSON primitive gives its content. A missing value gives the default.
     */
    default String getString(@NotNull String key, @Nullable Map<String, Object> params, @Nullable String defaultValue) {
        Object value = getValue(key, params);
        if (value == null || value instanceof JsonNull) {
            return defaultValue;
        }
        if (value instanceof JsonElement && ((JsonElement) value).isJsonPrimitive()) {
            return ((JsonElement) value).getAsString();
        }
        return value.toString();
    }

    /**
     * The value read as a boolean by {@link BooleanConverter}. A missing value, or one that does not
     * read as a boolean, gives the default.
     */
    default boolean getBool(@NotNull String key, @Nullable Map<String, Object> params, boolean defaultValue) {
        Object value = getValue(key, params);
        return BooleanConverter.INSTANCE.canConvert(value) ? BooleanConverter.INSTANCE.convert(value) : defaultValue;
    }
}
