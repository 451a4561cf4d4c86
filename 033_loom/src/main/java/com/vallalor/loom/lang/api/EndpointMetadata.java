/*
 * Pairs a node path with a namespace as a JSON-serializable value, with equality and hashing over
 * both fields so instances can act as map keys or set members.
 */
package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EndpointMetadata {
    @JsonProperty("nodePath")
    public final NodePath nodePath;

    @JsonProperty("namespace")
    public final String namespace;

    @JsonCreator
    public EndpointMetadata(@JsonProperty("nodePath") NodePath nodePath, @JsonProperty("namespace") String namespace) {
        this.nodePath = nodePath;
        this.namespace = namespace;
    }

    /**
     * Static factory equal to calling the constructor; nothing is validated, so either argument
     * may be null.
     */
    public static EndpointMetadata from(NodePath nodePath, String namespace) {
        return new EndpointMetadata(nodePath, namespace);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EndpointMetadata) {
            EndpointMetadata that = (EndpointMetadata) obj;
            // Either field may be null on either side, as in hashCode.
            return Objects.equals(this.namespace, that.namespace) && Objects.equals(this.nodePath, that.nodePath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, keeping the equals/hashCode
        // contract; argument order here need not match the order of the equals checks.
        return Objects.hash(nodePath, namespace);
    }
}
