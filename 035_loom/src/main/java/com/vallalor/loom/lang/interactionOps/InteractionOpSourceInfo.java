/*
 * Records, as a SourceInfo, which node's interactive operation set a field's type. Jackson builds
 * it from the nodeId property and writes it back under the same name.
 */
package com.vallalor.loom.lang.interactionOps;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.types.SourceInfo;

import java.util.Objects;

/**
 * Says that a field's type was set by an interactive operation (union, unpivot, ...) of a node.
 */
public class InteractionOpSourceInfo implements SourceInfo {

    @JsonProperty("nodeId")
    private final String nodeId;

    @JsonCreator
    public InteractionOpSourceInfo(@JsonProperty("nodeId") String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String getNodeId() { return nodeId; }

    @Override
    public String getDescription() { return "Type set by the operation"; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Two instances are equal when their node ids match, two null ids included. hashCode
        // hashes the same single field, so equal objects hash alike.
        return Objects.equals(nodeId, ((InteractionOpSourceInfo) obj).nodeId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nodeId);
    }
}
