/*
 * Entity derived from an underlying entity. On top of the common entity properties it adds an
 * optional aggregation, user filters, a sort order and an input-node flag. Instances are made
 * through CalculatedEntityBuilder. builder(Entity) wraps an entity as the new underlying one and
 * inherits its fields and settings, while toBuilder copies this entity at the same level, and
 * assureCalculatedBuilder picks between the two. createAgg builds an aggregated entity whose
 * fields are the aggregation's measures and dimensions.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class CalculatedEntity extends Entity
{
	@JsonProperty("underlyingEntity") private final Entity underlyingEntity;
	@JsonProperty("aggregation") private final Aggregation aggregation;
	@JsonProperty("filters") private final ImmutableList<UserFilter> filters;
	@JsonProperty("sortOrder") private final List<SortOrder> sortOrder;
	/**
	 * Not a creator parameter: it is set after construction, either by setGeneratedByInputNode or
	 * by Jackson through this annotated field, and it is copied by hand in toBuilder and builder.
	 */
	@JsonProperty("generatedByInputNode") private boolean generatedByInputNode = false;

	@JsonCreator
	public CalculatedEntity(@JsonProperty("name") String name, @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
							@JsonProperty("underlyingEntity") Entity underlyingEntity, @JsonProperty("aggregation") Aggregation aggregation,
							@JsonProperty("filters") ImmutableList<UserFilter> filters, @JsonProperty("sortOrder") ImmutableList<SortOrder> sortOrder,
							@JsonProperty("rowLimit") Long rowLimit, @JsonProperty("randomSampling") Boolean randomSampling,
							@JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds,
							@JsonProperty("groupByFields") ImmutableList<FieldParameter> groupByFields,
							@JsonProperty("samplingType") InputNode.SamplingType samplingType)
	{
		super(name, fields, rowLimit, randomSampling, associatedNodeIds, groupByFields, samplingType);
		this.underlyingEntity = underlyingEntity;
		this.aggregation = aggregation;
		this.filters = filters;
		this.sortOrder = sortOrder;
	}

	/**
	 * Example: measures [Sum] and dimensions [Region] yield the fields Sum and Region. A dimension
	 * that shares a measure's name replaces that measure, because fields are keyed by name.
	 */
	public static CalculatedEntity createAgg(Entity underlyingEntity, Aggregation aggregation, String nodeId) {
		// This builder is not seeded with setFields from the underlying entity, as builder(Entity) is.
		CalculatedEntityBuilder builder = new CalculatedEntityBuilder(underlyingEntity)
				.setName(underlyingEntity.getName())
				.setAggregation(aggregation)
				.addAssociatedNodeId(nodeId);
		// TODO: add to inputnode too; filters, etc.
		for (LogicalField field : aggregation.getMeasures()) {
			builder.addField(field.getName(), field);
		}
		for (LogicalField field : aggregation.getDimensions()) {
			builder.addField(field.getName(), field);
		}
		return builder.build();
	}

	/**
	 * A calculated entity keeps its own underlying entity, aggregation and filters. Any other
	 * entity becomes the underlying entity of a fresh builder.
	 */
	public static CalculatedEntityBuilder assureCalculatedBuilder(Entity entity)
	{
		CalculatedEntityBuilder retVal;
		if(entity instanceof CalculatedEntity){
			retVal = ((CalculatedEntity)entity).toBuilder();
		} else {
			retVal = CalculatedEntity.builder(entity);
		}
		return retVal;
	}

	/**
	 * Create a {@link CalculatedEntityBuilder}
	 * with the given underlying {@link Entity}.
	 * The fields for the returned CalculatedEntityBuilder are initially set to the fields of the underlying entity.
	 */
	public static CalculatedEntityBuilder builder(Entity underlyingEntity)
	{
		// The aggregation, filters and associated node ids of the underlying entity are not
		// carried over; the new builder starts without an aggregation and with empty filters.
		CalculatedEntityBuilder retVal = new CalculatedEntityBuilder(underlyingEntity).setFields(underlyingEntity.getFields());

		// Only a calculated underlying entity has a sort order and an input-node flag to inherit.
		if (underlyingEntity instanceof CalculatedEntity) {
			CalculatedEntity calculatedUnderlyingEntity = (CalculatedEntity)underlyingEntity;
			if (calculatedUnderlyingEntity.getSortOrder() != null) {
				retVal.setSortOrder(calculatedUnderlyingEntity.getSortOrder());
			}
			if (calculatedUnderlyingEntity.generatedByInputNode) {
				retVal.setGeneratedByInputNode();
			}
		}

		// The placeholder name "TempHackEntity" is replaced by an empty name.
		if (!underlyingEntity.getName().equals("TempHackEntity")) {
            retVal.setName(underlyingEntity.getName());
        } else {
            retVal.setName("");
        }

		// Null values are skipped, so the builder keeps what its constructor set, such as the row
		// limit already read from the entity.
		if (underlyingEntity.getRowLimit() != null) {
			retVal.setRowLimit(underlyingEntity.getRowLimit());
		}

		if (underlyingEntity.getRandomSampling() != null) {
			retVal.setRandomSampling(underlyingEntity.getRandomSampling());
		}

		if (underlyingEntity.getGroupByFields() != null) {
			retVal.setGroupByFields(underlyingEntity.getGroupByFields());
		}

		if (underlyingEntity.getSamplingType() != null) {
			retVal.setSamplingType(underlyingEntity.getSamplingType());
		}

		return retVal;
	}

	public Entity getUnderlyingEntity()
	{
		return underlyingEntity;
	}

	public Aggregation getAggregation()
	{
		return aggregation;
	}

	public ImmutableList<UserFilter> getFilters()
	{
		return filters;
	}

	public List<SortOrder> getSortOrder()
	{
		return sortOrder;
	}

	/**
	 * The new builder shares this entity's underlying entity instead of wrapping this entity.
	 * generatedByInputNode is set separately because the builder constructor does not take it.
	 */
	@Override
	public CalculatedEntityBuilder toBuilder()
	{
		CalculatedEntityBuilder ceb = new CalculatedEntityBuilder(this.getName(),
				this.getFields(), this.underlyingEntity, this.aggregation, this.filters,
				this.sortOrder, this.getRowLimit(), this.getRandomSampling(),
				this.getAssociatedNodeIds(), this.getGroupByFields(), this.getSamplingType());
		if (this.generatedByInputNode) {
			ceb.setGeneratedByInputNode();
		}
		return ceb;
	}

	public void setGeneratedByInputNode() {
		this.generatedByInputNode = true;
	}

	public boolean getGeneratedByInputNode() {
		return generatedByInputNode;
	}
}
