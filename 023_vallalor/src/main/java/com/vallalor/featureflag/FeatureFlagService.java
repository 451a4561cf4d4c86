/*
 * Exposes boolean feature flags stored in an IConfigSource, its only state, fixed at construction.
 * Each lookup picks the server scope or a fresh Scope carrying a site, user or pod identifier and
 * passes it as the parameters to one central query that asks the source for a boolean with a
 * fallback. The bulk getters likewise end in one method that reads every value for the scope and
 * keeps only the boolean-like ones, and listener registration goes straight to the source.
 */
package com.vallalor.featureflag;

import com.google.gson.JsonElement;
import com.vallalor.config.IConfigSource;
import com.vallalor.config.listener.IConfigValueChangeListener;
import com.vallalor.config.scope.Scope;
import com.vallalor.config.value.DefaultValue;
import com.vallalor.config.value.converter.BooleanConverter;

import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeatureFlagService implements IFeatureFlagService {
    @NotNull private final IConfigSource source;

    /**
     * Failing here means no later call meets a null source.
     */
    @Contract("null -> fail")
    public FeatureFlagService(@Nullable IConfigSource source) {
        if (source == null) {
            throw new IllegalArgumentException("IConfigSource cannot be null");
        }

        this.source = source;
    }

    @Override
    public boolean isKnown(@NotNull String key) {
        // A key counts as known only when the source knows it and its server-scope value, read as
        // a string, passes BooleanConverter's rules; a stored "maybe" or "2" leaves the flag
        // unknown even though the key exists.
        return source.isKnown(key) && BooleanConverter.INSTANCE.canConvert(source.getString(key, Scope.SERVER_SCOPE, ""));
    }

    @Override
    public boolean isEnabledForServer(@NotNull String flagName) {
        // Overloads without a defaultValue fall back to DefaultValue.BOOLEAN.
        return isEnabled(flagName, Scope.SERVER_SCOPE, DefaultValue.BOOLEAN.booleanValue());
    }

    @Override
    public boolean isEnabledForServer(@NotNull String flagName, boolean defaultValue) {
        return isEnabled(flagName, Scope.SERVER_SCOPE, defaultValue);
    }

    @Override
    public boolean isEnabledForSite(@NotNull String flagName, @Nullable String siteLuid) {
        // A new Scope is built for each call, so calls for different sites share no scope object.
        return isEnabled(flagName, new Scope().withSiteLuid(siteLuid), DefaultValue.BOOLEAN.booleanValue());
    }

    @Override
    public boolean isEnabledForSite(@NotNull String flagName, @Nullable String siteLuid, boolean defaultValue) {
        return isEnabled(flagName, new Scope().withSiteLuid(siteLuid), defaultValue);
    }

    @Override
    public boolean isEnabledForUser(@NotNull String flagName, @Nullable String userLuid) {
        return isEnabled(flagName, new Scope().withUserLuid(userLuid), DefaultValue.BOOLEAN.booleanValue());
    }

    @Override
    public boolean isEnabledForUser(@NotNull String flagName, @Nullable String userLuid, boolean defaultValue) {
        return isEnabled(flagName, new Scope().withUserLuid(userLuid), defaultValue);
    }

    @Override
    public boolean isEnabledForPod(@NotNull String flagName, @Nullable String podName) {
        return isEnabled(flagName, new Scope().withPodName(podName), DefaultValue.BOOLEAN.booleanValue());
    }

    @Override
    public boolean isEnabledForPod(@NotNull String flagName, @Nullable String podName, boolean defaultValue) {
        return isEnabled(flagName, new Scope().withPodName(podName), defaultValue);
    }

    @Override
    public boolean isEnabled(@NotNull String flagName) {
        return isEnabled(flagName, Scope.SERVER_SCOPE, DefaultValue.BOOLEAN.booleanValue());
    }

    @Override
    public boolean isEnabled(@NotNull String flagName, boolean defaultValue) {
        return isEnabled(flagName, Scope.SERVER_SCOPE, defaultValue);
    }

    @Override
    public boolean isEnabled(@NotNull String flagName, @Nullable Map<String, Object> params) {
        return isEnabled(flagName, params, DefaultValue.BOOLEAN.booleanValue());
    }

    @Override
    public boolean isEnabled(@NotNull String flagName, @Nullable Map<String, Object> params, boolean defaultValue) {
        // Every isEnabled variant ends here; how the stored value becomes a boolean and when the
        // fallback applies are decided by the source's getBool.
        return source.getBool(flagName, params, defaultValue);
    }

    @Override
    public Map<String, Boolean> getAllFlags() {
        return getAllFlags(Scope.SERVER_SCOPE);
    }

    @Override
    public Map<String, Boolean> getAllFlagsForServer() {
        return getAllFlags(Scope.SERVER_SCOPE);
    }

    @Override
    public Map<String, Boolean> getAllFlagsForSite(@Nullable String siteLuid) {
        return getAllFlags(new Scope().withSiteLuid(siteLuid));
    }

    @Override
    public Map<String, Boolean> getAllFlagsForUser(@Nullable String userLuid) {
        return getAllFlags(new Scope().withUserLuid(userLuid));
    }

    @Override
    public Map<String, Boolean> getAllFlagsForPod(@Nullable String podName) {
        return getAllFlags(new Scope().withPodName(podName));
    }

    @Override
    public Map<String, Boolean> getAllFlags(@Nullable Map<String, Object> params) {
        // Values BooleanConverter rejects, such as null, "2" or "maybe", are left out, so their
        // keys are missing from the result, while a JSON "yes" or 0 maps to true or false. Each
        // kept value is cast to JsonElement before converting.
        return source.getAllValues(params).entrySet().stream()
                .filter(e -> BooleanConverter.INSTANCE.canConvert(e.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> BooleanConverter.INSTANCE.convert((JsonElement) e.getValue())));
    }

    @Override
    public void addListenerForServer(@NotNull String flagName, @NotNull IConfigValueChangeListener listener) {
        // This class keeps no listener state; the flag, scope and listener are all handed to the
        // source.
        source.addValueChangeListener(flagName, Scope.SERVER_SCOPE, listener);
    }

    @Override
    public void addListenerForServer(@NotNull String flagName, @Nullable Map<String, Object> params, @NotNull IConfigValueChangeListener listener) {
        source.addValueChangeListener(flagName, params, listener);
    }
}
