/*
 * Response body holding one session id, written to and read from JSON as "sessionId"; the public
 * field is not final and can be reassigned.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionInfoResponse {
    @JsonProperty("sessionId")
    public String sessionId;

    @JsonCreator
    public SessionInfoResponse(@JsonProperty("sessionId") String sessionId) {
        this.sessionId = sessionId;
    }
}
