package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * An error in an expression (e.g. a calculation) of a node; property names the node's property
 * that holds the expression.
 */
public class ExpressionError extends NodeError {

    @JsonCreator
    public ExpressionError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("nodeId") @Nonnull String nodeId,
            @JsonProperty("property") String property) {
        super(message, id, additionalInfo, nodeId, property);
    }
}
