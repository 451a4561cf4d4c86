/*
 * Mutable builder for PivotEntity. It keeps the source entity, the expression and a map of output
 * fields keyed by name, which callers can add to, replace, remove from or query one field at a
 * time before build.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import java.util.HashMap;
import java.util.Map;

public class PivotEntityBuilder extends EntityBuilder {
    private Entity underlyingEntity;
    private ValuesToColumnsExpression expression;

    /**
     * Starts empty. setOutputFields replaces it with the caller's own map, which later add and
     * remove calls then change.
     */
    private Map<String, LogicalField> outputFields = new HashMap<String, LogicalField>();

    public PivotEntityBuilder(String name) {
        this.name = name;
    }

    public PivotEntityBuilder setUnderlyingEntity(Entity entity) {
        this.underlyingEntity = entity;
        return this;
    }

    public PivotEntityBuilder setExpression(ValuesToColumnsExpression expression) {
        this.expression = expression;
        return this;
    }

    public PivotEntityBuilder setOutputFields(Map<String, LogicalField> outputFields) {
        this.outputFields = outputFields;
        return this;
    }

    public PivotEntityBuilder addOutputField(LogicalField outputField) {
        // A field whose name is already present replaces the earlier one. A null field throws
        // NullPointerException at getName.
        this.outputFields.put(outputField.getName(), outputField);
        return this;
    }

    public PivotEntityBuilder removeOutputField(String outputFieldName) {
        this.outputFields.remove(outputFieldName);
        return this;
    }

    public LogicalField getOutputField(String fieldName) {
        return this.outputFields.get(fieldName);
    }

    public Entity getUnderlyingEntity() { return underlyingEntity; }

    @Override
    public PivotEntity build() {
        // Only the row limit and associated node ids are taken from the base builder; PivotEntity
        // fixes its other base settings.
        return new PivotEntity(name, underlyingEntity, expression, immutable(outputFields), getRowLimit(), immutable(getAssociatedNodeIds()));
    }
}
