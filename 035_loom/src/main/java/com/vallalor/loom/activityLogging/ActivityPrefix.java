/*
 * Fixed prefixes that ActivityHelper joins to each activity name with a hyphen.
 */
package com.vallalor.loom.activityLogging;

public enum ActivityPrefix {
    MINERVA_CLIENT("prep-minerva"),
    SIMPLE_CONNECTION_METADATA_PROVIDER("SCMP"),
    EINSTEIN_GPT("prep-einstein");

    private String value;

    ActivityPrefix(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
