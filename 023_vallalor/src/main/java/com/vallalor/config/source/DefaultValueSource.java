/*
 * A null-object IConfigSource that answers unknown, null or empty to every query, whatever the key
 * or scope, and ignores listeners.
 */
package com.vallalor.config.source;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.listener.IConfigValueChangeListener;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source that holds no values, so every lookup gives the caller's default.
 */
public final class DefaultValueSource implements IConfigSource {
    /**
     * The only instance, since the constructor is private; the class holds no other state, so
     * every caller gets identical answers.
     */
    public static final DefaultValueSource INSTANCE = new DefaultValueSource();

    private DefaultValueSource() {
    }

    @Override
    @NotNull
    public String getName() {
        return "DefaultValueSource";
    }

    @Override
    public boolean isKnown(@NotNull String key) {
        return false;
    }

    @Override
    @Nullable
    public Object getValue(@NotNull String key, @Nullable Map<String, Object> params) {
        // A null result makes IConfigSource.getString return the caller's default.
        return null;
    }

    @Override
    @NotNull
    public Map<String, Object> getAllValues(@Nullable Map<String, Object> params) {
        // An immutable empty map, so callers cannot add to the result.
        return Collections.emptyMap();
    }

    @Override
    public void addValueChangeListener(@NotNull String key, @Nullable Map<String, Object> params,
                                       @NotNull IConfigValueChangeListener listener) {
        // Values never change.
    }
}
