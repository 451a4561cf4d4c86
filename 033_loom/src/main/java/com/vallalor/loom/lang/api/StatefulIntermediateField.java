/*
 * An intermediate field with identity equality, given a random UUID when it is created.
 */
package com.vallalor.loom.lang.api;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class StatefulIntermediateField extends IntermediateField {

	private final UUID uuid = UUID.randomUUID();

	public StatefulIntermediateField(String name, String originalName, String datatype, String fieldId,
			List<FieldLineage> previousFields) {
		super(name, originalName, datatype, fieldId, previousFields);
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances with identical values are never equal; only the same object is.
		return this == obj;
	}

	@Override
	public int hashCode() {
		// include UUID for hashCode
		return Objects.hash(this.name,
							this.originalName,
							this.datatype,
							this.fieldId,
							this.previousFields,
							this.uuid);
	}
}
