/*
 * Models an entity whose fields are the output columns of a ValuesToColumnsExpression applied to
 * an underlying entity. Random sampling is always off, group-by fields always null and sampling
 * type always TOP_N_SAMPLING. The static builder and toBuilder both go through PivotEntityBuilder,
 * and toBuilder re-adds each output field by its name.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;

public class PivotEntity extends Entity {
    private final ValuesToColumnsExpression expression;

    @JsonProperty("underlyingEntity")
    private final Entity underlyingEntity;

    public PivotEntity(@JsonProperty("name") String name,
                       @JsonProperty("underlyingEntity") Entity underlyingEntity,
                       @JsonProperty("expression") ValuesToColumnsExpression expression,
                       @JsonProperty("outputFields") ImmutableMap<String, LogicalField> outputFields,
                       @JsonProperty("rowLimit") Long rowLimit,
                       @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds) {
        // outputFields becomes the base Entity's field map, so getFields returns these output
        // fields and not the underlying entity's.
        super(name, outputFields, rowLimit, false, associatedNodeIds, null, InputNode.SamplingType.TOP_N_SAMPLING);
        this.underlyingEntity = underlyingEntity;
        this.expression = expression;
    }

    public ValuesToColumnsExpression getExpression() {
        return expression;
    }

    public Entity getUnderlyingEntity() {
        return underlyingEntity;
    }

    /**
     * Starts a builder with only the name and source entity set. The expression stays null and the
     * output field map empty until they are set.
     */
    public static PivotEntityBuilder builder(String name, Entity inputEntity) {
        PivotEntityBuilder pivotEntityBuilder = new PivotEntityBuilder(name);

        pivotEntityBuilder.setUnderlyingEntity(inputEntity);

        return pivotEntityBuilder;
    }

    @Override
    public PivotEntityBuilder toBuilder() {
        PivotEntityBuilder builder = new PivotEntityBuilder(getName());
        builder.setUnderlyingEntity(underlyingEntity);
        builder.setExpression(expression);

        // Each field is added under its own getName(), so the builder's map is keyed by field
        // name. If two fields share a name, only the later one is kept.
        for (LogicalField entry : getFields().values()) {
            builder.addOutputField(entry);
        }

        // The sampling settings are not copied because the constructor fixes them anyway.
        builder.setRowLimit(getRowLimit());
        builder.setAssociatedNodeIds(getAssociatedNodeIds());

        return builder;
    }
}
