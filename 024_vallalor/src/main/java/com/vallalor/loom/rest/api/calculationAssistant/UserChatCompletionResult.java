/*
 * Outgoing JSON reply for a chat completion, carrying a generation id, the reply message and a
 * session id. All three are written through their field annotations.
 */
package com.vallalor.loom.rest.api.calculationAssistant;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.einsteingpt.client.model.UserChatMessage;

public class UserChatCompletionResult {

    @JsonProperty
    String generationId;

    @JsonProperty
    UserChatMessage message;

    @JsonProperty
    String sessionId;

    public UserChatCompletionResult(String generationId, UserChatMessage message, String sessionId) {
        this.generationId = generationId;
        this.message = message;
        this.sessionId = sessionId;
    }

    /**
     * Returns only the reply text. It throws NullPointerException if message was constructed as
     * null.
     */
    public String getOutputText() {
        return this.message.getContent();
    }

    @VisibleForTesting
    public String getSessionId() {
        return sessionId;
    }

    @VisibleForTesting
    public String getGenerationId() {
        return generationId;
    }
}
