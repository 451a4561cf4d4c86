/*
 * Body of a generation call: the user's text, set by the chained userMessage(...) or the plain
 * setter, serialized as "userMessage".
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** One user turn of a chat session. */
public class ChatGenerationRequest {
    @JsonProperty("userMessage")
    private String userMessage;

    public ChatGenerationRequest userMessage(String userMessage) {
        this.userMessage = userMessage;
        return this;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
