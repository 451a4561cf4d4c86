package com.vallalor.config.scope;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The params map that narrows a config lookup to a site, a user or a pod. The empty scope is the
 * server scope.
 */
public class Scope extends HashMap<String, Object> {
    public static final String SITE_LUID = "siteLuid";
    public static final String USER_LUID = "userLuid";
    public static final String POD_NAME = "podName";

    public static final Map<String, Object> SERVER_SCOPE = Collections.unmodifiableMap(new Scope());

    /**
     * A null luid leaves the scope unchanged.
     */
    @NotNull
    public Scope withSiteLuid(@Nullable String siteLuid) {
        return with(SITE_LUID, siteLuid);
    }

    @NotNull
    public Scope withUserLuid(@Nullable String userLuid) {
        return with(USER_LUID, userLuid);
    }

    @NotNull
    public Scope withPodName(@Nullable String podName) {
        return with(POD_NAME, podName);
    }

    private Scope with(String key, @Nullable String value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }
}
