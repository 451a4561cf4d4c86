/*
 * Holds metadata for each node of a flow, keyed by string, in an immutable Guava map that Jackson
 * fills through the annotated constructor.
 */
package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

public class FlowMetadata {
	public final ImmutableMap<String, NodeMetadata> nodeMetadata;
	
	@JsonCreator
	public FlowMetadata( @JsonProperty("nodeMetadata") ImmutableMap<String, NodeMetadata> nodeMetadata ) {
		this.nodeMetadata = nodeMetadata;
	}
}
