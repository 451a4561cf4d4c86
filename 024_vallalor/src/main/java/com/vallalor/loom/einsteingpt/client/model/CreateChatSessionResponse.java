/*
 * Decodes the create-session answer, reading only sessionDetails.sessionId and skipping other
 * properties. That id is the path segment chatGenerations and deleteChatSession take; a missing
 * block leaves getSessionDetails null.
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The service's answer to a new chat session: the id later turns name. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateChatSessionResponse {
    @JsonProperty("sessionDetails")
    private SessionDetails sessionDetails;

    public SessionDetails getSessionDetails() {
        return sessionDetails;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SessionDetails {
        @JsonProperty("sessionId")
        private String sessionId;

        public String getSessionId() {
            return sessionId;
        }
    }
}
