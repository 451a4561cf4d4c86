/*
 * Holds the ordered output fields of a result as an immutable list; EMPTY is a shared schema with
 * no columns.
 */
package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class Schema {

	public static final Schema EMPTY = new Schema(ImmutableList.of());

	@JsonProperty("columnSchema")
	public final List<OutputField> columnSchema;

	@JsonCreator
	public Schema(@JsonProperty("columnSchema") List<OutputField> columnSchema) {
		// Guava's copyOf rejects a null list or null elements, and later changes to the caller's
		// list do not show here.
		this.columnSchema = ImmutableList.copyOf(columnSchema);
	}
}
