/*
 * Marks a connection for which no input driver was found; it only adds its own first line to
 * InputConnectivityError's message.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class MissingInputDriverError extends InputConnectivityError {
    @JsonCreator
    public MissingInputDriverError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("connectionId") @Nonnull String connectionId) {
        super(message, id, additionalInfo, connectionId);
    }

    @Override
    public String toString() {
        // With connectionId "c1" the connection is named twice: this line, then the parent's
        // "Error in Connection: c1" line, then the Error text.
        return "Missing driver for connection: " + this.connectionId + "\n" + super.toString();
    }
}
