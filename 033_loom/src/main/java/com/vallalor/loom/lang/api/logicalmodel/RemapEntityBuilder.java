/*
 * Collects the settings for a remap entity and hands them to RemapEntity in build. The constructor
 * fills every field at once, each fluent setter replaces one value and returns the builder for
 * chaining, and build reads whatever the fields hold at that moment, so setters called after
 * construction win. The name, fields, row limit and associated node ids live in EntityBuilder.
 * This class adds the field names before and after the remap, the input entity, the values map, a
 * collation-cast flag and the conditions.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.lang.api.CompiledExpression;

import java.util.List;
import java.util.Map;

public class RemapEntityBuilder extends EntityBuilder {
  private String beforeRemapFieldName;
  private String fieldName;
  private Entity inputEntity;
  private Map<String, List<String>> values;
  private boolean addCollationCastToRemapJoinClause;
  private CompiledExpression conditions;

  public RemapEntityBuilder(
      String beforeRemapFieldName,
      String fieldName,
      ImmutableMap<String, LogicalField> fields,
      Entity inputEntity,
      String name,
      Long rowLimit,
      Map<String, List<String>> values,
      boolean addCollationCastToRemapJoinClause,
      CompiledExpression conditions,
      List<String> associatedNodeIds) {
    // Passes a fixed false, null and TOP_N_SAMPLING to EntityBuilder, the same arguments
    // UnpivotEntity passes to Entity; none of them comes from a constructor parameter.
    super(
        name,
        fields,
        rowLimit,
        false,
        associatedNodeIds,
        null,
        InputNode.SamplingType.TOP_N_SAMPLING);
    this.beforeRemapFieldName = beforeRemapFieldName;
    this.fieldName = fieldName;
    this.inputEntity = inputEntity;
    this.values = values;
    this.addCollationCastToRemapJoinClause = addCollationCastToRemapJoinClause;
    this.conditions = conditions;
  }

  public RemapEntityBuilder setBeforeRemapFieldName(String beforeRemapFieldName) {
    this.beforeRemapFieldName = beforeRemapFieldName;
    return this;
  }

  public RemapEntityBuilder setFieldName(String fieldName) {
    this.fieldName = fieldName;
    return this;
  }

  public RemapEntityBuilder setInputEntity(Entity inputEntity) {
    this.inputEntity = inputEntity;
    return this;
  }

  public RemapEntityBuilder setValues(Map<String, List<String>> values) {
    this.values = values;
    return this;
  }

  /**
   * This is a one-way switch: no setter clears the flag, so only the constructor argument can
   * leave it false.
   */
  public RemapEntityBuilder setAddCollationCastToRemapJoinClause() {
    this.addCollationCastToRemapJoinClause = true;
    return this;
  }

  public RemapEntityBuilder setConditions(CompiledExpression conditions) {
    this.conditions = conditions;
    return this;
  }

  @Override
  public RemapEntity build() {
    return new RemapEntity(
        beforeRemapFieldName,
        fieldName,
        immutable(fields),
        inputEntity,
        name,
        getRowLimit(),
        values,
        addCollationCastToRemapJoinClause,
        conditions,
        immutable(associatedNodeIds));
  }
}
