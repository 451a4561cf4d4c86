/*
 * Declares the boolean feature-flag API as pairs of overloads, one without a default and one
 * taking defaultValue, for each way of naming a scope: server, site, user, pod or a free params
 * map. The getAllFlags family maps flag names to booleans for a scope. The listener methods
 * register an IConfigValueChangeListener for one flag.
 */
package com.vallalor.featureflag;

import com.vallalor.config.listener.IConfigValueChangeListener;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Boolean feature flags, read for the server, a site, a user, a pod or a scope given as a params
 * map. A flag without a boolean value gives the default, false unless one is given.
 */
public interface IFeatureFlagService {
    /**
     * Reports whether the flag exists, apart from what value it evaluates to.
     */
    boolean isKnown(@NotNull String key);

    boolean isEnabledForServer(@NotNull String flagName);

    boolean isEnabledForServer(@NotNull String flagName, boolean defaultValue);

    boolean isEnabledForSite(@NotNull String flagName, @Nullable String siteLuid);

    boolean isEnabledForSite(@NotNull String flagName, @Nullable String siteLuid, boolean defaultValue);

    boolean isEnabledForUser(@NotNull String flagName, @Nullable String userLuid);

    boolean isEnabledForUser(@NotNull String flagName, @Nullable String userLuid, boolean defaultValue);

    boolean isEnabledForPod(@NotNull String flagName, @Nullable String podName);

    boolean isEnabledForPod(@NotNull String flagName, @Nullable String podName, boolean defaultValue);

    boolean isEnabled(@NotNull String flagName);

    boolean isEnabled(@NotNull String flagName, boolean defaultValue);

    /**
     * The params map may be null, per its annotation.
     */
    boolean isEnabled(@NotNull String flagName, @Nullable Map<String, Object> params);

    boolean isEnabled(@NotNull String flagName, @Nullable Map<String, Object> params, boolean defaultValue);

    Map<String, Boolean> getAllFlags();

    Map<String, Boolean> getAllFlagsForServer();

    Map<String, Boolean> getAllFlagsForSite(@Nullable String siteLuid);

    Map<String, Boolean> getAllFlagsForUser(@Nullable String userLuid);

    Map<String, Boolean> getAllFlagsForPod(@Nullable String podName);

    Map<String, Boolean> getAllFlags(@Nullable Map<String, Object> params);

    void addListenerForServer(@NotNull String flagName, @NotNull IConfigValueChangeListener listener);

    /**
     * This overload also takes a params map, which may be null, naming the scope the listener
     * watches.
     */
    void addListenerForServer(@NotNull String flagName, @Nullable Map<String, Object> params,
                              @NotNull IConfigValueChangeListener listener);
}
