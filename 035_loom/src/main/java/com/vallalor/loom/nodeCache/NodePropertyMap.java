/*
 * Wraps a map from string keys to NodeProperty values so Jackson can build it from a JSON object
 * with a "nodePropertyMap" field. Equality and hash code delegate to the map, so two wrappers
 * holding equal maps, or both holding null, compare equal.
 */
package com.vallalor.loom.nodeCache;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.NodeProperty;

import java.util.Map;
import java.util.Objects;

public class NodePropertyMap {
    private Map<String, NodeProperty> nodePropertyMap;

    @JsonCreator
    public NodePropertyMap(
            @JsonProperty("nodePropertyMap") Map<String, NodeProperty> nodePropertyMap) {
        // The caller's map is stored as given, so later changes to it show through this wrapper.
        this.nodePropertyMap = nodePropertyMap;
    }

    public void setNodePropertyMap(Map<String, NodeProperty> nodePropertyMap) {
        this.nodePropertyMap = nodePropertyMap;
    }

    public Map<String, NodeProperty> getNodePropertyMap() {
        return nodePropertyMap;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if (!(obj instanceof NodePropertyMap)) {
            return false;
        }
        return Objects.equals(nodePropertyMap, ((NodePropertyMap) obj).nodePropertyMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodePropertyMap);
    }
}
