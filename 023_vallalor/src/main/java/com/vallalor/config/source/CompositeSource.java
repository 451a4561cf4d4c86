/*
 * Chains config sources in a fixed priority order set by the Builder, with LaunchDarkly first and
 * app config second. A single lookup stops at the first source that both knows the key and returns
 * a non-null value. Bulk reads merge all sources so that the first one wins, and listeners are
 * registered on every source. The source list is built inside build and held by no one else.
 */
package com.vallalor.config.source;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.listener.IConfigValueChangeListener;
import com.vallalor.config.source.launchdarkly.LaunchDarklySource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks a key up in the LaunchDarkly source first and falls back to the app config source. Either
 * source may be absent.
 */
public class CompositeSource implements IConfigSource {
    @NotNull private final String name;
    @NotNull private final List<IConfigSource> sources;

    private CompositeSource(@NotNull String name, @NotNull List<IConfigSource> sources) {
        this.name = name;
        this.sources = sources;
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean isKnown(@NotNull String key) {
        return sources.stream().anyMatch(source -> source.isKnown(key));
    }

    @Override
    @Nullable
    public Object getValue(@NotNull String key, @Nullable Map<String, Object> params) {
        for (IConfigSource source : sources) {
            // Sources that report the key unknown are skipped without a lookup. A known source
            // that still returns null, such as a LaunchDarkly flag evaluating to JSON null, falls
            // through to the app config.
            if (source.isKnown(key)) {
                Object value = source.getValue(key, params);
                if (value != null) {
                    return value;
                }
            }
        }
        // Reached when no source has a value, including when the builder was given neither source.
        return null;
    }

    @Override
    @NotNull
    public Map<String, Object> getAllValues(@Nullable Map<String, Object> params) {
        // Later sources go in first, so the values of earlier ones win.
        Map<String, Object> values = new HashMap<>();
        for (int i = sources.size() - 1; i >= 0; i--) {
            values.putAll(sources.get(i).getAllValues(params));
        }
        return values;
    }

    @Override
    public void addValueChangeListener(@NotNull String key, @Nullable Map<String, Object> params,
                                       @NotNull IConfigValueChangeListener listener) {
        // Each source decides what to do with the listener; AppConfigSource ignores it, so only
        // LaunchDarkly changes are reported.
        sources.forEach(source -> source.addValueChangeListener(key, params, listener));
    }

    public static class Builder {
        @Nullable private LaunchDarklySource ldSource;
        @Nullable private AppConfigSource appConfigSource;
        @NotNull private String name = "CompositeSource";

        @NotNull
        public Builder setLdSource(@Nullable LaunchDarklySource ldSource) {
            this.ldSource = ldSource;
            return this;
        }

        @NotNull
        public Builder setAppConfigSource(@Nullable AppConfigSource appConfigSource) {
            this.appConfigSource = appConfigSource;
            return this;
        }

        @NotNull
        public Builder setName(@NotNull String name) {
            this.name = name;
            return this;
        }

        @NotNull
        public CompositeSource build() {
            // The order of these adds, not the order of the setter calls, fixes priority. An unset
            // or null source is left out, and a setter called twice keeps its last value.
            List<IConfigSource> sources = new ArrayList<>(2);
            if (ldSource != null) {
                sources.add(ldSource);
            }
            if (appConfigSource != null) {
                sources.add(appConfigSource);
            }
            return new CompositeSource(name, sources);
        }
    }
}
