/*
 * Adapts IAppConfig to the IConfigSource contract. Single-key reads ask the application
 * configuration for the key as a String and ignore the scope. getAllValues copies every property
 * through JsonConverter, and listeners are accepted and dropped because nothing here ever fires
 * them.
 */
package com.vallalor.config.source;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.listener.IConfigValueChangeListener;
import com.vallalor.config.value.converter.JsonConverter;
import com.vallalor.core.config.IAppConfig;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's configuration as a config source. Its values are the same in every scope and
 * do not change while the application runs.
 */
public class AppConfigSource implements IConfigSource {
    @NotNull private final IAppConfig appConfig;

    public AppConfigSource(@NotNull IAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    @NotNull
    public String getName() {
        return "AppConfigSource";
    }

    @Override
    public boolean isKnown(@NotNull String key) {
        // A key counts as known only when getProperty yields a String for it; an absent key gives
        // an empty Optional and so false.
        return appConfig.getProperty(key, String.class).isPresent();
    }

    @Override
    @Nullable
    public Object getValue(@NotNull String key, @Nullable Map<String, Object> params) {
        // Returns the raw String rather than a JsonElement, which IConfigSource.getString hands
        // back unchanged through toString.
        return appConfig.getProperty(key, String.class).orElse(null);
    }

    @Override
    @NotNull
    public Map<String, Object> getAllValues(@Nullable Map<String, Object> params) {
        Map<String, Object> values = new HashMap<>();
        appConfig.getAllProperties().forEach((key, value) -> {
            if (value != null) {
                // Keys are stringified because Properties is keyed by Object.
                values.put(key.toString(), JsonConverter.INSTANCE.convert(value));
            }
        });
        return values;
    }

    @Override
    public void addValueChangeListener(@NotNull String key, @Nullable Map<String, Object> params,
                                       @NotNull IConfigValueChangeListener listener) {
        // The application's configuration is fixed once it has started.
    }
}
