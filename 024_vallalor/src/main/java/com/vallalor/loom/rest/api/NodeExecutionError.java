/*
 * Node error raised while running a node. It takes no property argument and always records the
 * root property, so with node "n7" toString starts "Error in Node: n7/".
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class NodeExecutionError extends NodeError {
    @JsonCreator
    public NodeExecutionError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("nodeId") @Nonnull String nodeId) {
        super(message, id, additionalInfo, nodeId, NodeError.ROOT_PROPERTY);
    }
}
