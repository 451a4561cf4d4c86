package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The model and system prompt a chat session keeps for all its turns. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SessionSettings {
    @JsonProperty("model")
    private String model;
    @JsonProperty("systemPrompt")
    private String systemPrompt;

    public SessionSettings model(String model) {
        this.model = model;
        return this;
    }

    public SessionSettings systemPrompt(String systemPrompt) {
        this.systemPrompt = systemPrompt;
        return this;
    }
}
