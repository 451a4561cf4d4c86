/*
 * Builds the create-session body through chained setters that each return this, e.g. new
 * CreateChatSessionRequest().sessionSettings(s).messages(history). Fields left null are omitted
 * from the JSON instead of sent as null.
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** Opens a chat session: its settings and the messages that came before it. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateChatSessionRequest {
    @JsonProperty("sessionSettings")
    private SessionSettings sessionSettings;
    @JsonProperty("generationSettings")
    private GenerationSettings generationSettings;
    @JsonProperty("messages")
    private List<ChatMessage> messages;

    public CreateChatSessionRequest sessionSettings(SessionSettings sessionSettings) {
        this.sessionSettings = sessionSettings;
        return this;
    }

    public CreateChatSessionRequest generationSettings(GenerationSettings generationSettings) {
        this.generationSettings = generationSettings;
        return this;
    }

    /**
     * The list is stored by reference, so changes made to it before the call is sent appear in the
     * body.
     */
    public CreateChatSessionRequest messages(List<ChatMessage> messages) {
        this.messages = messages;
        return this;
    }
}
