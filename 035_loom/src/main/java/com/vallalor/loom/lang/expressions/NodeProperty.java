/*
 * Names one property of one node by its node id and property name, and is what errors and source
 * spans use to point back to it. Equality and hashing use both fields. ExpressionSourceInfoImpl
 * equality, and the error deduplication built on it, therefore compare node properties by value.
 */
package com.vallalor.loom.lang.expressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class NodeProperty {
    @JsonProperty("nodeId")
    public final String nodeId;
    @JsonProperty("property")
    public final String property;

    @JsonCreator
    public NodeProperty(
            @JsonProperty("nodeId") String nodeId,
            @JsonProperty("property") String property) {
        this.nodeId = nodeId;
        this.property = property;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        NodeProperty that = (NodeProperty) obj;
        return Objects.equals(nodeId, that.nodeId) && Objects.equals(property, that.property);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, property);
    }
}
