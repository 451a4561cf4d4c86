package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A message of the calculation assistant chat as the client sends and shows it. */
public class UserChatMessage {
    @JsonProperty("role")
    private final String role;
    @JsonProperty("content")
    private final String content;

    @JsonCreator
    public UserChatMessage(@JsonProperty("role") String role, @JsonProperty("content") String content) {
        this.role = role;
        this.content = content;
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }

    /** The same message in the form the generative AI service takes. */
    public ChatMessage toChatMessage() {
        return new ChatMessage(role, content);
    }
}
