/*
 * Abstract holder for the measures and dimensions of an aggregation, kept as immutable field
 * lists. Jackson records the concrete subclass in an "aggType" property holding its minimal class
 * name, and rebuilds instances through the two-list creator. Subclasses supply a matching builder
 * through toBuilder.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.ImmutableList;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "aggType")
public abstract class Aggregation
{
	@JsonProperty("measures")
	protected final ImmutableList<LogicalField> measures;
	@JsonProperty("dimensions")
	protected final ImmutableList<LogicalField> dimensions;

	/**
	 * Starts with empty lists, not null.
	 */
	public Aggregation()
	{
		this.measures = ImmutableList.of();
		this.dimensions = ImmutableList.of();
	}

	/**
	 * The lists are stored as given, so a property missing from the JSON leaves that list null.
	 */
	@JsonCreator
	public Aggregation(@JsonProperty("measures") ImmutableList<LogicalField> measures, @JsonProperty("dimensions") ImmutableList<LogicalField> dimensions) {
		this.measures = measures;
		this.dimensions = dimensions;
	}

	public ImmutableList<LogicalField> getMeasures() {
		return measures;
	}

	public ImmutableList<LogicalField> getDimensions() {
		return dimensions;
	}

	public abstract <T extends AggregationBuilder> T toBuilder();
}
