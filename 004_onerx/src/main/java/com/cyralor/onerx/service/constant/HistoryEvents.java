/*
 * Defines the history events recorded when profiles, links and social links are created, updated
 * or deleted, each with a stable event name and a readable description.
 */
package com.cyralor.onerx.service.constant;

public enum HistoryEvents {
    LINK_ADDED("LINK_ADDED","Link added"),
    LINK_UPDATED("LINK_UPDATED", "Link updated"),
    LINK_DELETED("LINK_DELETED","Link deleted"),
    SOCIAL_LINK_ADDED("SOCIAL_LINK_ADDED","Social link added"),
    SOCIAL_LINK_UPDATED("SOCIAL_LINK_UPDATED", "Social link updated"),
    SOCIAL_LINK_DELETED("SOCIAL_LINK_DELETED", "Social link deleted"),
    PROFILE_UPDATED("PROFILE_UPDATED","Profile updated"),
    PROFILE_CREATED("PROFILE_CREATED","Profile created");

    /**
     * In every constant this equals the constant's own name, so getEventName and name() return the
     * same text.
     */
    private final String eventName;
    private final String description;

    HistoryEvents(final String eventName, final String description) {
        this.eventName = eventName;
        this.description = description;
    }

    public String getEventName() {
        return eventName;
    }

    public String getDescription() {
        return description;
    }
}
