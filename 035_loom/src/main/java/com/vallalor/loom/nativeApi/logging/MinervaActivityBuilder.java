/*
 * Fluent builder that collects an activity name and an optional session, connection id and
 * settings. It then starts a Minerva client activity whose attributes depend on which optional
 * fields were set.
 */
package com.vallalor.loom.nativeApi.logging;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.activityLogging.ActivityAttributeKey;
import com.vallalor.loom.activityLogging.ActivityHelper;
import com.vallalor.loom.activityLogging.ActivityPrefix;
import com.vallalor.loom.activityLogging.ContextAttributeKey;
import com.vallalor.loom.common.FlowEditSession;
import com.elverel.art.IActivity;

import java.util.Map;
import java.util.Objects;

public class MinervaActivityBuilder {

    private String activityName;
    private FlowEditSession session;
    private String connectionId;
    private Map<String, String> connectionSettings;

    public MinervaActivityBuilder activityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    public MinervaActivityBuilder session(FlowEditSession session) {
        this.session = session;
        return this;
    }

    public MinervaActivityBuilder connectionId(String connectionId) {
        this.connectionId = connectionId;
        return this;
    }

    public MinervaActivityBuilder connectionSettings(Map<String, String> connectionSettings) {
        this.connectionSettings = connectionSettings;
        return this;
    }

    public IActivity build() {
        // Both maps default to empty, so an unset connection id or session adds no attributes.
        Map<ActivityAttributeKey, String> activityAttributes = ImmutableMap.of();
        Map<ContextAttributeKey, String> contextAttributes = ImmutableMap.of();

        if (connectionId != null) {
            // Settings add attributes only alongside a connection id; without an id they are
            // ignored.
            if (connectionSettings == null) {
                activityAttributes = ImmutableMap.of(ActivityAttributeKey.CONNECTION_ID, connectionId);
            } else {
                // Objects.toString turns a missing class or authentication setting into the string
                // "null", since ImmutableMap rejects null values.
                activityAttributes = ImmutableMap.of(ActivityAttributeKey.CONNECTION_ID, connectionId,
                        ActivityAttributeKey.DS_CLASS, Objects.toString(connectionSettings.get("class")),
                        ActivityAttributeKey.AUTHENTICATION,
                        Objects.toString(connectionSettings.get("authentication")));
            }
        }
        if (session != null) {
            contextAttributes = ImmutableMap.of(ContextAttributeKey.SESSION_ID, session.getSessionId());
        }
        return ActivityHelper.startActivity(ActivityPrefix.MINERVA_CLIENT, activityName, contextAttributes, activityAttributes);
    }
}
