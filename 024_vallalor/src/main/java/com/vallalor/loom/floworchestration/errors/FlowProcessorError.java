/*
 * Extends the node error with a FlowProcessorErrorType, written to JSON as flowProcessorErrorType
 * and read back by the JSON creator along with the base fields.
 */
package com.vallalor.loom.floworchestration.errors;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.rest.api.NodeError;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * An error of a node in a flow run on the server, with its kind.
 */
public class FlowProcessorError extends NodeError {
    @JsonProperty("flowProcessorErrorType")
    private final FlowProcessorErrorType flowProcessorErrorType;

    @JsonCreator
    public FlowProcessorError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("nodeId") @Nonnull String nodeId,
            @JsonProperty("property") String property,
            @JsonProperty("flowProcessorErrorType") FlowProcessorErrorType flowProcessorErrorType) {
        super(message, id, additionalInfo, nodeId, property);
        this.flowProcessorErrorType = flowProcessorErrorType;
    }

    public FlowProcessorErrorType getFlowProcessorErrorType() {
        return flowProcessorErrorType;
    }

    /**
     * Ignored by JSON so the type appears only once; throws NullPointerException when the error
     * was built with a null type.
     */
    @JsonIgnore
    public String getFlowProcessorErrorTypeName() {
        return flowProcessorErrorType.name();
    }
}
