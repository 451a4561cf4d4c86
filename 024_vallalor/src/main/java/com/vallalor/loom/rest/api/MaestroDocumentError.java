/*
 * Error subtype with no fields of its own; its Jackson constructor forwards message, id and extra
 * info to Error unchanged.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class MaestroDocumentError extends Error {
    @JsonCreator
    public MaestroDocumentError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo) {
        super(message, id, additionalInfo);
    }
}
