/*
 * Keys for context attributes; ActivityHelper attaches sessionId whenever a flow edit session is
 * present.
 */
package com.vallalor.loom.activityLogging;

public enum ContextAttributeKey {
    SESSION_ID("sessionId");

    private String keyValue;

    public String getKeyValue() {
        return keyValue;
    }

    ContextAttributeKey(String s) {
        this.keyValue = s;
    }
}
