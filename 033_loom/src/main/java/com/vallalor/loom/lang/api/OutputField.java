/*
 * An immutable, JSON-mapped description of one output column that extends the shared
 * intermediate-field data with namespace, collation, nullability, result column position,
 * classification, node placement and semantic role. The JSON creator sets every field from its
 * properties, while the shorter constructor leaves the node id null and marks the physical node
 * and ordinal as undefined. Equality and hashing cover the inherited state plus every field
 * declared here, and getValidSemanticRole hides the role of error fields.
 */
package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

import java.util.Objects;

public class OutputField extends IntermediateField {

	@JsonProperty("inputNamespace")
	public final String inputNamespace;

	@JsonProperty("collation")
	public final String collation;

	@JsonProperty("containsNulls")
	public final boolean containsNulls;

	@JsonProperty("fieldClassification")
	public final FieldClassification fieldClassification;

	@JsonProperty("resultColumnIndex")
	public final int resultColumnIndex;

	@JsonProperty("nodeId")
	public final String nodeId;

	@JsonProperty("physicalOrdinal")
	public final int physicalOrdinal;

	@JsonProperty("physicalNodeId")
	public final String physicalNodeId;

	@JsonProperty("errorField")
	public final boolean errorField;

	@JsonProperty("semanticRole")
	public final SemanticRole semanticRole;

	@JsonProperty("isGenerated")
	public final boolean isGenerated;

	@JsonCreator
	public OutputField(
		@JsonProperty("name") final String name,
		@JsonProperty("originalName") final String originalName,
		@JsonProperty("inputNamespace") final String inputNamespace,
		@JsonProperty("datatype") final String datatype,
		@JsonProperty("collation") final String collation,
		@JsonProperty("containsNulls") final boolean containsNulls,
		@JsonProperty("resultColumnIndex") final int resultColumnIndex,
		@JsonProperty("fieldClassification") FieldClassification fieldClassification,
		@JsonProperty("fieldId") String fieldId,
		@JsonProperty("nodeId") String nodeId,
		@JsonProperty("physicalNodeId") String physicalNodeId,
		@JsonProperty("physicalOrdinal") int physicalOrdinal,
		@JsonProperty("errorField") boolean errorField,
		@JsonProperty("semanticRole") SemanticRole semanticRole,
		@JsonProperty("isGenerated") boolean isGenerated
	) {
		// Lineage is passed as null, so an OutputField built here carries no previous fields, and
		// that null is what hashCode includes.
		super(name, originalName, datatype, fieldId, null);
		this.inputNamespace = inputNamespace;
		this.collation = collation;
		this.containsNulls = containsNulls;
		this.resultColumnIndex = resultColumnIndex;
		this.fieldClassification = fieldClassification;
		this.nodeId = nodeId;
		this.physicalNodeId = physicalNodeId;
		this.physicalOrdinal = physicalOrdinal;
		this.errorField = errorField;
		this.semanticRole = semanticRole;
		this.isGenerated = isGenerated;
	}

	public OutputField(
		final String name,
		final String originalName,
		final String inputNamespace,
		final String datatype,
		final String collation,
		final boolean containsNulls,
		final int resultColumnIndex,
		final FieldClassification fieldClassification,
		String fieldId,
		boolean errorField,
		SemanticRole semanticRole,
		boolean isGenerated
	) {
		// As in the JSON constructor, no lineage is passed to the superclass.
		super(name, originalName, datatype, fieldId, null);
		this.inputNamespace = inputNamespace;
		this.collation = collation;
		this.containsNulls = containsNulls;
		this.resultColumnIndex = resultColumnIndex;
		this.fieldClassification = fieldClassification;
		// The shorter constructor has no placement arguments: nodeId stays null and the physical
		// location uses the LogicalField undefined markers, so such a field never equals one
		// deserialized with a real node or ordinal.
		this.nodeId = null;
		this.physicalNodeId = LogicalField.UNDEFINED_NODEID;
		this.physicalOrdinal = LogicalField.UNDEFINED_ORDINAL;
		this.errorField = errorField;
		this.semanticRole = semanticRole;
		this.isGenerated = isGenerated;
	}

	@Override
	public boolean equals(Object obj) {
		// Same instance returns true without comparing fields.
		if (this == obj) {
			return true;
		}

		// A null argument fails this test and reaches the false branch, and a subclass instance
		// can still pass it.
		if (obj instanceof OutputField) {
			OutputField that = (OutputField) obj;

			// The inherited state is compared first and the && chain stops at the first mismatch;
			// Objects.equals lets null strings, classifications and roles match only other nulls.
			return super.equals(that) &&
				   Objects.equals(this.inputNamespace, that.inputNamespace) &&
				   Objects.equals(this.collation, that.collation) &&
				   this.containsNulls == that.containsNulls &&
				   this.resultColumnIndex == that.resultColumnIndex &&
				   Objects.equals(this.fieldClassification, that.fieldClassification) &&
				   Objects.equals(this.nodeId, that.nodeId) &&
				   Objects.equals(this.physicalNodeId, that.physicalNodeId) &&
				   this.physicalOrdinal == that.physicalOrdinal &&
				   this.errorField == that.errorField &&
				   Objects.equals(this.semanticRole, that.semanticRole) &&
				   this.isGenerated == that.isGenerated;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the inherited values read directly plus every field compared in equals, so a
		// field added to this class must be added both here and in equals to keep equal objects
		// hashing alike.
		return Objects.hash(this.name,
							this.originalName,
							this.datatype,
							this.fieldId,
							this.previousFields,
							this.inputNamespace,
							this.collation,
							this.containsNulls,
							this.resultColumnIndex,
							this.fieldClassification,
							this.nodeId,
							this.physicalNodeId,
							this.physicalOrdinal,
							this.errorField,
							this.semanticRole,
							this.isGenerated);
	}

	/**
	 * Returns null whenever errorField is true, whatever role is stored; for example, errorField
	 * true with any stored role gives null, while errorField false returns the stored role
	 * unchanged.
	 */
	public SemanticRole getValidSemanticRole() {
		// The semanticRole for an error field is not used
		return this.errorField ? null : this.semanticRole;
	}
}
