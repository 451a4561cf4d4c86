/*
 * Merges the per-node property maps from every node in a flow's metadata into one map keyed by
 * node. A node's entry is kept only when its map is non-empty and differs from the map
 * `initialProperties` already holds for that node. Because results go through `putAll`, a node key
 * that appears under more than one metadata entry keeps whichever is visited last, in HashMap
 * order.
 */
package com.vallalor.loom.rest.flowMetadata;

import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.lang.api.FlowMetadata;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.NodeMetadata;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class FlowNodePropertiesCreator {

	public FlowNodePropertiesCreator() {

	}

	/**
	 * True only when `initialProperties` has an entry for this node whose map is equal by
	 * `Map.equals`, meaning the same keys with equal values. A null container, or a node it lacks,
	 * counts as not included.
	 */
	private static boolean isIncluded(FlowNodeProperties flowNodeProperties, String node, Map<String, NodeProperty> propertyToValueMap) {
		if(flowNodeProperties == null || flowNodeProperties.getNodeProperties() == null) { return false; }
		if(flowNodeProperties.getNodeProperties().containsKey(node)){
			return flowNodeProperties.getNodeProperties().get(node).equals(propertyToValueMap);
		}

		return false;
	}

	public static FlowNodeProperties convert(FlowMetadata target, FlowNodeProperties initialProperties) {
		Map<String, Map<String, NodeProperty>> finalNodeProperties = new HashMap<String, Map<String, NodeProperty>>();

        for (Map.Entry<String, NodeMetadata> entry : target.nodeMetadata.entrySet()) {
    		FlowNodeProperties entryNodeProperties = entry.getValue().nodeProperties;
    		// Metadata entries with no property container contribute nothing; they are skipped
    		// rather than failing.
    		if (entryNodeProperties == null || entryNodeProperties.getNodeProperties() == null) { continue; }
        	// Dropping null maps first also keeps `Collectors.toMap` from throwing on a null
        	// value, and the source map's keys are unique, so toMap never sees duplicates.
        	finalNodeProperties.putAll(
        			entryNodeProperties.getNodeProperties().entrySet()
        			.stream()
        			.filter(e -> e.getValue() != null && e.getValue().size() > 0)
        			.filter(e -> !isIncluded(initialProperties, e.getKey(), e.getValue()))
        			.collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue())));
        }

        return new FlowNodeProperties(finalNodeProperties);
	}
};
