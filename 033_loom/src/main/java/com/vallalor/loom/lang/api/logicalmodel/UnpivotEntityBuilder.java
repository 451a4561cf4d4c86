/*
 * Mutable state for UnpivotEntity: an underlying entity, an expression list and output fields
 * keyed by name. build passes all of them to the UnpivotEntity constructor.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnpivotEntityBuilder extends EntityBuilder {
  private Entity underlyingEntity;
  private List<ColumnToRowExpression> expressions;
  /**
   * Starts as an empty HashMap. setOutputFields swaps in the caller's map, and later
   * addOutputField and removeOutputField calls then change that map.
   */
  private Map<String, LogicalField> outputFields = new HashMap<>();

  public UnpivotEntityBuilder(String name) {
    this.name = name;
    expressions = new ArrayList<>();
  }

  public UnpivotEntityBuilder setUnderlyingEntity(Entity entity) {
    this.underlyingEntity = entity;
    return this;
  }

  /**
   * Stores the list reference as given, replacing the empty list the constructor created.
   */
  public UnpivotEntityBuilder setExpressions(List<ColumnToRowExpression> expressions) {
    this.expressions = expressions;
    return this;
  }

  public UnpivotEntityBuilder setOutputFields(Map<String, LogicalField> outputFields) {
    this.outputFields = outputFields;
    return this;
  }

  /**
   * A field with the same name replaces the earlier one; getOutputField returns null for a name
   * that is not present.
   */
  public UnpivotEntityBuilder addOutputField(LogicalField outputField) {
    outputFields.put(outputField.getName(), outputField);
    return this;
  }

  public UnpivotEntityBuilder removeOutputField(String outputFieldName) {
    outputFields.remove(outputFieldName);
    return this;
  }

  public LogicalField getOutputField(String fieldName) {
    return outputFields.get(fieldName);
  }

  public Entity getUnderlyingEntity() {
    return underlyingEntity;
  }

  @Override
  public UnpivotEntity build() {
    return new UnpivotEntity(
        name,
        underlyingEntity,
        immutable(expressions),
        immutable(outputFields),
        getRowLimit(),
        immutable(associatedNodeIds));
  }
}
