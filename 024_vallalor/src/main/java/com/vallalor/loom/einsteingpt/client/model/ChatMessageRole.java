package com.vallalor.loom.einsteingpt.client.model;

/** Author of a chat message; value() is its name on the wire. */
public enum ChatMessageRole {
    SYSTEM("system"),
    USER("user"),
    ASSISTANT("assistant");

    private final String value;

    ChatMessageRole(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
