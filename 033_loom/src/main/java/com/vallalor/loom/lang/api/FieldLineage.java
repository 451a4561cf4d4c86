package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * One field an {@link IntermediateField} was derived from: that field's id and the node that
 * produced it.
 */
public class FieldLineage {
	@JsonProperty("fieldId")
	public final String fieldId;

	@JsonProperty("nodeId")
	public final String nodeId;

	@JsonCreator
	public FieldLineage(@JsonProperty("fieldId") String fieldId, @JsonProperty("nodeId") String nodeId) {
		this.fieldId = fieldId;
		this.nodeId = nodeId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FieldLineage
			&& Objects.equals(fieldId, ((FieldLineage) obj).fieldId)
			&& Objects.equals(nodeId, ((FieldLineage) obj).nodeId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fieldId, nodeId);
	}
}
