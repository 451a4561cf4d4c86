/*
 * Describes an error tied to one input connection, on top of the message, id and extra info held
 * by Error. The subtype list names the more specific connection errors Jackson may pick by type
 * id. toString puts the connection line ahead of the text built by Error.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Each name here is the type id that maps to its subclass when JSON is read or written
 * polymorphically.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = UnapprovedInputFilePathError.class, name = "UnapprovedInputFilePathError"),
        @JsonSubTypes.Type(value = MissingInputDriverError.class, name = "MissingInputDriverError"),
        @JsonSubTypes.Type(value = InvalidInputCredentialsError.class, name = "InvalidInputCredentialsError")
})
public class InputConnectivityError extends Error {
    @JsonProperty("connectionId")
    @Nonnull
    public final String connectionId;

    @JsonCreator
    public InputConnectivityError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("connectionId") @Nonnull String connectionId) {
        super(message, id, additionalInfo);
        this.connectionId = connectionId;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // With connectionId "c1" this gives "Error in Connection: c1", then a newline, then the
        // Error text.
        stringBuilder.append(String.format("Error in Connection: %s", connectionId));
        stringBuilder.append("\n");
        stringBuilder.append(super.toString());
        return stringBuilder.toString();
    }
}
