/*
 * Mutable counterpart of Aggregation that collects measures and dimensions and leaves build to
 * subclasses. T is the concrete builder type, so chained setters and adders return it through an
 * unchecked cast.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public abstract class AggregationBuilder<T extends AggregationBuilder>
{
	protected List<LogicalField> measures;
	protected List<LogicalField> dimensions;

	public AggregationBuilder()
	{
		measures = ImmutableList.of();
		dimensions = ImmutableList.of();
	}

	public AggregationBuilder(List<LogicalField> measures, List<LogicalField> dimensions)
	{
		this.measures = measures;
		this.dimensions = dimensions;
	}

	/**
	 * Copy-on-write: an ImmutableList is replaced by an ArrayList once, so later adds work. Any
	 * other list is returned and mutated in place.
	 */
	public List<LogicalField> getMeasures() {
		if (measures instanceof ImmutableList) {
			measures = new ArrayList<>(measures);
		}
		return measures;
	}

	/**
	 * Stores the list itself, so later addMeasure calls write into it unless it is an
	 * ImmutableList.
	 */
	public T setMeasures(List<LogicalField> measures) {
		this.measures = measures;
		return (T)this;
	}

	public T addMeasure(LogicalField measure) {
		getMeasures().add(measure);
		return (T)this;
	}

	public List<LogicalField> getDimensions() {
		if (dimensions instanceof ImmutableList) {
			dimensions = new ArrayList<>(dimensions);
		}
		return dimensions;
	}

	public T setDimensions(List<LogicalField> dimensions) {
		this.dimensions = dimensions;
		return (T)this;
	}

	public T addDimension(LogicalField dimension) {
		getDimensions().add(dimension);
		return (T)this;
	}

	public abstract <T extends Aggregation> T build();
}
