/*
 * Describes an error tied to one node, and optionally to a property of that node, on top of the
 * message, id and extra info in Error. The subtype list names the node error kinds Jackson may
 * pick by type id. toString prints the node and property before the Error text.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

@JsonSubTypes({
        @JsonSubTypes.Type(value = ExpressionError.class, name = "expression"),
        @JsonSubTypes.Type(value = OutputConnectivityError.class, name = "OutputConnectivityError"),
        @JsonSubTypes.Type(value = NodeExecutionError.class, name = "NodeExecutionError")
})
public class NodeError extends Error {
    // The property value used when an error concerns the whole node rather than one property; the
    // subclasses without a property argument pass it.
    public static final String ROOT_PROPERTY = "/";

    @JsonProperty("nodeId")
    @Nonnull
    public final String nodeId;

    // Null or blank means no property; toString then prints only the node id.
    @JsonProperty("property")
    @Nullable
    public final String property;

    @JsonCreator
    public NodeError(
            @JsonProperty("message") String message,
            @JsonProperty("id") String id,
            @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
            @JsonProperty("nodeId") @Nonnull String nodeId,
            @JsonProperty("property") String property) {
        super(message, id, additionalInfo);
        this.nodeId = nodeId;
        this.property = property;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // nodeId and property are joined with no separator: node "n7" with property "/" prints
        // "Error in Node: n7/", and a null or blank property prints "Error in Node: n7".
        stringBuilder.append(
                String.format("Error in Node: %s%s", nodeId, StringUtils.isNotBlank(property) ? property : ""));
        stringBuilder.append("\n");
        stringBuilder.append(super.toString());
        return stringBuilder.toString();
    }
}
