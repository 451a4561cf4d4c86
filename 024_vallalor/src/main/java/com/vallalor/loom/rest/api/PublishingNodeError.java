package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The property is always the root, inherited from OutputConnectivityError. Only the type
 * distinguishes this error.
 */
public class PublishingNodeError extends OutputConnectivityError {
    @JsonCreator
    public PublishingNodeError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("nodeId") @Nonnull String nodeId) {
        super(message, id, additionalInfo, nodeId);
    }
}
