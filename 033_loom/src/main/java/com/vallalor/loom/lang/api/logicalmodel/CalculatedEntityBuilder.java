/*
 * Mutable builder for CalculatedEntity that extends the common entity builder with an underlying
 * entity, an aggregation, filters, a sort order and the input-node flag. The single-entity
 * constructor seeds the name, the row limit and, for a calculated entity, its sort order, but not
 * the fields. The full constructor mirrors CalculatedEntity.toBuilder. build passes everything to
 * the CalculatedEntity creator and then sets the flag on the result.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalculatedEntityBuilder extends EntityBuilder<CalculatedEntityBuilder>
{
	private Entity underlyingEntity;
	private Aggregation aggregation;
	private List<UserFilter> filters;
	private List<SortOrder> sortOrder;
	/**
	 * Carried to the built entity by build and false by default.
	 */
	private boolean generatedByInputNode = false;

	public CalculatedEntityBuilder() {
	}

	public CalculatedEntityBuilder(Entity underlyingEntity) {
		this.name = underlyingEntity.getName();
		this.underlyingEntity = underlyingEntity;
		this.filters = ImmutableList.of();
		this.rowLimit = underlyingEntity.getRowLimit();
		// TODO: remove this assumption
		if (underlyingEntity instanceof CalculatedEntity) {
			// The list object is shared with the underlying entity, not copied.
			this.sortOrder = ((CalculatedEntity) underlyingEntity).getSortOrder();
		} else {
			this.sortOrder = ImmutableList.of();
		}
	}

	public CalculatedEntityBuilder(String name, Map<String, LogicalField> fields,
			Entity underlyingEntity, Aggregation aggregation, List<UserFilter> filters,
			List<SortOrder> sortOrder, Long rowLimit, Boolean randomSampling,
			List<String> associatedNodeIds, ImmutableList<FieldParameter> groupByFields,
			InputNode.SamplingType samplingType) {
		super(name, fields, rowLimit, randomSampling, associatedNodeIds, groupByFields, samplingType);
		this.underlyingEntity = underlyingEntity;
		this.aggregation = aggregation;
		this.filters = filters;
		this.sortOrder = sortOrder;
	}

	public Entity getUnderlyingEntity() {
		return underlyingEntity;
	}

	public CalculatedEntityBuilder setUnderlyingEntity(Entity underlyingEntity) {
		this.underlyingEntity = underlyingEntity;
		return this;
	}

	public Aggregation getAggregation() {
		return aggregation;
	}

	public CalculatedEntityBuilder setAggregation(Aggregation aggregation) {
		this.aggregation = aggregation;
		return this;
	}

	/**
	 * Copy-on-write: an ImmutableList, such as the empty one set by the single-entity constructor,
	 * is swapped for an ArrayList on first read so that addFilter can append.
	 */
	public List<UserFilter> getFilters() {
		if (filters instanceof ImmutableList) {
			filters = new ArrayList<>(filters);
		}
		return filters;
	}

	public CalculatedEntityBuilder setFilters(List<UserFilter> filters) {
		this.filters = filters;
		return this;
	}

	public List<SortOrder> getSortOrder() {
		return sortOrder;
	}

	public CalculatedEntityBuilder setSortOrder(List<SortOrder> sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}

	@Override
	public CalculatedEntity build() {
		// filters, sortOrder and associatedNodeIds stay null when they are null; non-null lists
		// are passed through immutable first.
		CalculatedEntity calculatedEntity = new CalculatedEntity(name, immutable(fields),
				underlyingEntity, aggregation,
				filters != null ? immutable(filters) : null,
				sortOrder != null ? immutable(sortOrder) : null,
				this.getRowLimit(), this.getRandomSampling(),
				associatedNodeIds != null ? immutable(associatedNodeIds) : null,
				this.getGroupByFields(), this.getSamplingType());
		// The CalculatedEntity creator has no parameter for this flag, so it is applied to the
		// built instance.
		if (this.generatedByInputNode) {
			calculatedEntity.setGeneratedByInputNode();
		}
		return calculatedEntity;
	}

	/**
	 * Add a field to the builder.  This will add the provided field to the map keyed on the provided field name.
	 *
	 * @param fieldName the name of the field we are setting
	 * @param newField the field we are adding
	 * @return this builder, to allow method chaining
	 */
	public CalculatedEntityBuilder addField(String fieldName, LogicalField newField) {
		// If a field with this name is already present it is replaced, so the field count stays
		// the same.
		Map<String, LogicalField> fields = getFields();
		fields.put(fieldName, newField);
		return this;
	}

	/**
	 * Remove the named logical field from this builder.
	 *
	 * @param fieldName the name of the field to remove
	 * @return this builder, to allow method chaining
	 */
	public CalculatedEntityBuilder removeField(String fieldName) {
		// Removing a name that is not present leaves the fields unchanged.
		getFields().remove(fieldName);
		return this;
	}

	/**
	 * Appends after any existing filters through the copy-on-write getFilters.
	 */
	public CalculatedEntityBuilder addFilter(UserFilter filter) {
		getFilters().add(filter);
		return this;
	}

	public CalculatedEntityBuilder setGeneratedByInputNode() {
		this.generatedByInputNode = true;
		return this;
	}

	public boolean generatedByInputNode() {
		return generatedByInputNode;
	}
}
