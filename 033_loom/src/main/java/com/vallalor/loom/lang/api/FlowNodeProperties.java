/*
 * Keeps a map from node id to that node's named NodeProperty entries and offers operations over
 * it. add and removeProperties change this object in place and return it for chaining. filter
 * builds a new object whose inner maps are the same instances as here, and reduceInto builds a new
 * object with a freshly built inner map. The outer map is never null after construction.
 */
package com.vallalor.loom.lang.api;

import com.vallalor.loom.doc.fileformat.NodeProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * This class holds non-calculated (aka non propagating) properties of {@link loom.doc.fileformat.FlowNode}s in the
 * {@link loom.doc.fileformat.FlowDocument}.
 */
public class FlowNodeProperties {
    private Map<String, Map<String, NodeProperty>> nodeProperties;

    public FlowNodeProperties() {
        this.nodeProperties = new HashMap<>();
    }

    /**
     * A null map becomes a new empty HashMap, while a non-null one is kept by reference, so later
     * changes through either side show in both.
     */
    public FlowNodeProperties(Map<String, Map<String, NodeProperty>> nodeProperties) {
        if (nodeProperties == null) {
            this.nodeProperties = new HashMap<>();
        } else {
            this.nodeProperties = nodeProperties;
        }
    }

    /** Knits the other {@link FlowNodeProperties} object's properties into this object's properties and returns
     * this object */
    public FlowNodeProperties add(FlowNodeProperties other) {
        // For a node id on both sides, other's properties are put into this object's existing
        // inner map, and other's value wins on a duplicate property name. For a node id only in
        // other, this object adopts other's inner map itself, so later edits here also change
        // other. For example, this {n1:{a:x}} plus other {n1:{a:y,b:z}} leaves n1 as {a:y,b:z}.
        other.nodeProperties.forEach((otherNodeId, o) -> nodeProperties.merge(otherNodeId, o, (v1, v2) -> {
            v1.putAll(v2);
            return v1;
        }));

        return this;
    }

    /**
     * Keeps only the entries whose node id appears in nodeIds; List.contains makes each check
     * linear in the length of that list.
     */
    public FlowNodeProperties filter(List<String> nodeIds) {
        return new FlowNodeProperties(
                nodeProperties.entrySet().stream()
                .filter(e -> nodeIds.contains(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

    /**
     * An unknown node id is a no-op; otherwise each listed property name is removed from that
     * node's inner map, and names it lacks are ignored.
     */
    public FlowNodeProperties removeProperties(String nodeId, List<String> properties) {
        if (!nodeProperties.containsKey(nodeId)) { return this; }
        properties.forEach(p ->
                nodeProperties.get(nodeId).remove(p));

        return this;
    }

    /**
     * Flattens every node's properties into one map stored under nodeId alone. A property name
     * found on several nodes is combined with NodeProperty.merge in the HashMap's iteration order,
     * so property a on n1 and on n2 yields one merged a.
     */
    public FlowNodeProperties reduceInto(String nodeId) {
        Map<String, NodeProperty> newNodeProperties = new HashMap<>();

        for(Map.Entry<String, Map<String, NodeProperty>> nodePropertyPerNode: nodeProperties.entrySet()) {
            // Null inner maps are skipped rather than iterated.
            if (nodePropertyPerNode.getValue() == null) { continue; }
            for(Map.Entry<String, NodeProperty> nodeProperty: nodePropertyPerNode.getValue().entrySet()) {
                if (newNodeProperties.containsKey(nodeProperty.getKey())) {
                    newNodeProperties.put(nodeProperty.getKey(),
                            newNodeProperties.get(nodeProperty.getKey()).merge(nodeProperty.getValue()));
                } else {
                    newNodeProperties.put(nodeProperty.getKey(), nodeProperty.getValue());
                }
            }
        }

        // The result always has exactly one node id, nodeId, even when this object had no nodes;
        // its inner map is then empty.
        return new FlowNodeProperties(new HashMap<String, Map<String, NodeProperty>>() {
            {put(nodeId, newNodeProperties);}
        });
    }

    public Map<String, Map<String, NodeProperty>> getNodeProperties() {
        return nodeProperties;
    }

    public Map<String, NodeProperty> getNodePropertiesForNodeId(String nodeId) {
        // A missing node id yields a fresh empty map that is not stored, so writing to it does not
        // change this object.
        return nodeProperties.getOrDefault(nodeId, new HashMap<>());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof FlowNodeProperties) {
            // Compares the nested maps by content, so two objects built separately with the same
            // ids and properties are equal.
            return Objects.equals(nodeProperties, ((FlowNodeProperties)obj).getNodeProperties());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeProperties);
    }

    @Override
    public String toString() {
        return "FlowNodeProperties{" +
                "nodeProperties=" + nodeProperties +
                '}';
    }
}
