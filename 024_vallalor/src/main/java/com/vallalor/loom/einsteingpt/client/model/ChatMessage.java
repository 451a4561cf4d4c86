package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * A message of a chat session as the generative AI service holds it: a prior message sent when the
 * session is created, or a generation. A generation's parameters carry its "finish_reason"
 * ("stop", or "length" when it was cut at the token limit).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessage {
    @JsonProperty("role")
    private String role;
    @JsonProperty("content")
    private String content;
    @JsonProperty("parameters")
    private Map<String, Object> parameters;

    public ChatMessage() {
    }

    public ChatMessage(String role, String content) {
        this.role = role;
        this.content = content;
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }

    /** Never null: a message without parameters has an empty map. */
    public Map<String, Object> getParameters() {
        return parameters == null ? new HashMap<>() : parameters;
    }
}
