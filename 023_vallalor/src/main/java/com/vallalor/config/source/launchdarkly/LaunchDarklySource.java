/*
 * Evaluates flags through a LaunchDarkly client and returns the results as Gson JsonElements. Each
 * lookup first builds an LDUser from the scope with toUser. LDValues are moved into Gson by
 * re-parsing their JSON text, and JSON null becomes a Java null, so a null-valued flag reads as
 * absent.
 */
package com.vallalor.config.source.launchdarkly;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.LDValue;
import com.launchdarkly.sdk.server.interfaces.LDClientInterface;
import com.vallalor.config.IConfigSource;
import com.vallalor.config.listener.IConfigValueChangeListener;
import com.vallalor.config.scope.Scope;
import com.vallalor.config.value.converter.JsonConverter;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Feature flags evaluated by a LaunchDarkly client. A scope becomes the LaunchDarkly user: its user
 * luid, else its site luid, else the pod name is the user key, and every scope entry and custom
 * parameter is a custom attribute.
 */
public class LaunchDarklySource implements IConfigSource {
    private static final String SERVER_USER_KEY = "server";

    @NotNull private final LDClientInterface ldClient;
    @Nullable private final String podName;
    @NotNull private final Map<String, Object> customParameters;

    public LaunchDarklySource(@NotNull LDClientInterface ldClient, @Nullable String podName,
                              @NotNull Map<String, Object> customParameters) {
        this.ldClient = ldClient;
        this.podName = podName;
        // Copied so that later changes to the caller's map do not alter the users this source
        // builds.
        this.customParameters = new HashMap<>(customParameters);
    }

    @NotNull
    public static LaunchDarklySourceBuilder builder() {
        return new LaunchDarklySourceBuilder();
    }

    @Override
    @NotNull
    public String getName() {
        return "LaunchDarklySource";
    }

    @Override
    public boolean isKnown(@NotNull String key) {
        return ldClient.isFlagKnown(key);
    }

    @Override
    @Nullable
    public Object getValue(@NotNull String key, @Nullable Map<String, Object> params) {
        // Unknown flags give null without any evaluation call.
        if (!ldClient.isFlagKnown(key)) {
            return null;
        }
        // LDValue.ofNull() is the fallback variation, so an evaluation that falls back comes out
        // as null through toJson.
        return toJson(ldClient.jsonValueVariation(key, toUser(params), LDValue.ofNull()));
    }

    @Override
    @NotNull
    public Map<String, Object> getAllValues(@Nullable Map<String, Object> params) {
        Map<String, Object> values = new HashMap<>();
        ldClient.allFlagsState(toUser(params)).toValuesMap().forEach((key, value) -> {
            JsonElement json = toJson(value);
            // Flags whose value is JSON null are left out of the map.
            if (json != null) {
                values.put(key, json);
            }
        });
        return values;
    }

    @Override
    public void addValueChangeListener(@NotNull String key, @Nullable Map<String, Object> params,
                                       @NotNull IConfigValueChangeListener listener) {
        // Old and new values pass through toJson, so listeners see JsonElements or null, just as
        // getValue returns them.
        ldClient.getFlagTracker().addFlagValueChangeListener(key, toUser(params),
                event -> listener.onValueChange(key, toJson(event.getOldValue()), toJson(event.getNewValue())));
    }

    @NotNull
    LDUser toUser(@Nullable Map<String, Object> params) {
        // Precedence rises in order: custom parameters, then the pod name, then non-null scope
        // entries. Each later put overwrites an earlier entry of the same name.
        Map<String, Object> attributes = new HashMap<>(customParameters);
        if (podName != null) {
            attributes.put(Scope.POD_NAME, podName);
        }
        if (params != null) {
            params.forEach((name, value) -> {
                if (value != null) {
                    attributes.put(name, value);
                }
            });
        }

        // Example: scope {siteLuid: s1} with pod name p gives key s1. With no scope, no pod name
        // and no such custom parameter, the key is server.
        Object key = attributes.getOrDefault(Scope.USER_LUID,
                attributes.getOrDefault(Scope.SITE_LUID, attributes.getOrDefault(Scope.POD_NAME, SERVER_USER_KEY)));
        LDUser.Builder user = new LDUser.Builder(key.toString());
        attributes.forEach((name, value) ->
                user.custom(name, LDValue.parse(JsonConverter.INSTANCE.convert(value).toString())));
        return user.build();
    }

    @Nullable
    private static JsonElement toJson(@Nullable LDValue value) {
        return value == null || value.isNull() ? null : JsonParser.parseString(value.toJsonString());
    }
}
