/*
 * Decodes the service's answer to a user turn through the field annotations. Unknown properties
 * are skipped at both levels, so added fields don't break decoding. Each getter returns null when
 * the answer lacks that part, e.g. no "generationDetails" leaves getGenerationDetails null.
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** The service's answer to a user turn: the generation id feedback names, and the generations. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatGenerationResponse {
    @JsonProperty("id")
    private String id;
    @JsonProperty("generationDetails")
    private GenerationDetails generationDetails;

    public String getId() {
        return id;
    }

    public GenerationDetails getGenerationDetails() {
        return generationDetails;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GenerationDetails {
        @JsonProperty("generations")
        private List<ChatMessage> generations;

        public List<ChatMessage> getGenerations() {
            return generations;
        }
    }
}
