package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Limits of each generation of a chat session: maxTokens caps one answer. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GenerationSettings {
    @JsonProperty("maxTokens")
    private Integer maxTokens;

    public GenerationSettings maxTokens(Integer maxTokens) {
        this.maxTokens = maxTokens;
        return this;
    }
}
