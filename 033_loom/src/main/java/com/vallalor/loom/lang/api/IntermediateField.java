/*
 * Describes one field as it passes between flow nodes: its name, an earlier name, data type, id,
 * lineage of previous fields and a physical name. All six are final references, exposed both as
 * public fields and as getters. The two shorter constructors chain into the JSON creator and fill
 * the fields they omit with null. equals and hashCode cover all six fields, so two instances that
 * differ only in lineage or physical name are not equal.
 */
package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class IntermediateField {
	@JsonProperty("name")
	public final String name;

	@JsonProperty("originalName")
	public final String originalName;

	@JsonProperty("datatype")
	public final String datatype;

	@JsonProperty("fieldId")
	public final String fieldId;

	@JsonProperty("previousFields")
	public final List<FieldLineage> previousFields;

	@JsonProperty("physicalName")
	public final String physicalName;

	public IntermediateField(String name, String datatype, String fieldId) {
		// Leaves originalName, previousFields and physicalName null.
		this(name, null, datatype, fieldId, null);
	}

	public IntermediateField(String name, String originalName, String datatype, String fieldId, List<FieldLineage> previousFields) {
		// Leaves only physicalName null.
		this (name, originalName, datatype, fieldId, previousFields, null);
	}

	/**
	 * The JSON parameter is named datatype while the Java parameter is dataType; Jackson binds by
	 * the annotation, so the spelling difference is harmless.
	 */
	@JsonCreator
	public IntermediateField(@JsonProperty("name") String name,
							 @JsonProperty("originalName") String originalName,
							 @JsonProperty("datatype") String dataType,
							 @JsonProperty("fieldId") String fieldId,
							 @JsonProperty("previousFields") List<FieldLineage> previousFields,
							 @JsonProperty("physicalName") String physicalName) {
		this.name = name;
		this.originalName = originalName;
		this.datatype = dataType;
		this.fieldId = fieldId;
		// The lineage list is stored by reference and not copied, so if it is mutable, later
		// changes by the caller alter this object's equality and hash.
		this.previousFields = previousFields;
		this.physicalName = physicalName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof IntermediateField) {
			IntermediateField field = (IntermediateField)obj;
			return Objects.equals(name, field.name) &&
				Objects.equals(originalName, field.originalName) &&
				Objects.equals(datatype, field.datatype) &&
				Objects.equals(fieldId, field.fieldId) &&
				Objects.equals(previousFields, field.previousFields) &&
				Objects.equals(physicalName, field.physicalName);
		}
		return false;
	}
	@Override
	public int hashCode() {
		return Objects.hash(name, originalName, datatype, fieldId, previousFields, physicalName);
	}

	public String getName() {
		return name;
	}

	public String getOriginalName() {
		return originalName;
	}

	public String getDatatype() {
		return datatype;
	}

	public String getFieldId() {
		return fieldId;
	}

	public List<FieldLineage> getPreviousFields() {
		return previousFields;
	}

	public String getPhysicalName() {
		return physicalName;
	}
}
