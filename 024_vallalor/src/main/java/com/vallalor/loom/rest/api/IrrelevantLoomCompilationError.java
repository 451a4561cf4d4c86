/*
 * Error subtype with no fields of its own; it passes message, id and extra info straight to Error
 * so that JSON can carry this distinct type.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class IrrelevantLoomCompilationError extends Error {
    @JsonCreator
    public IrrelevantLoomCompilationError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo) {
        super(message, id, additionalInfo);
    }
}
