/*
 * An entity holding an underlying entity, a list of ColumnToRowExpression values and its own map
 * of output fields. The constructor fixes random sampling to false, group-by fields to null and
 * the sampling type to TOP_N_SAMPLING. builder and toBuilder both lead to UnpivotEntityBuilder,
 * whose build calls this constructor again.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;

public class UnpivotEntity extends Entity {
  @JsonProperty("expressions")
  private final ImmutableList<ColumnToRowExpression> expressions;

  @JsonProperty("underlyingEntity")
  private final Entity underlyingEntity;

  public UnpivotEntity(
      @JsonProperty("name") String name,
      @JsonProperty("underlyingEntity") Entity underlyingEntity,
      @JsonProperty("expressions") ImmutableList<ColumnToRowExpression> expressions,
      @JsonProperty("outputFields") ImmutableMap<String, LogicalField> outputFields,
      @JsonProperty("rowLimit") Long rowLimit,
      @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds) {

    // these are optional, not yet used by unpivot, so setting the default values
    super(
        name,
        outputFields,
        rowLimit,
        false,
        associatedNodeIds,
        null,
        InputNode.SamplingType.TOP_N_SAMPLING);
    this.underlyingEntity = underlyingEntity;
    this.expressions = expressions;
  }

  public ImmutableList<ColumnToRowExpression> getExpressions() {
    return expressions;
  }

  public Entity getUnderlyingEntity() {
    return underlyingEntity;
  }

  /**
   * A starting point that presets the underlying entity; expressions and output fields still have
   * to be supplied before build.
   */
  public static UnpivotEntityBuilder builder(String name, Entity inputEntity) {
    UnpivotEntityBuilder unpivotEntityBuilder = new UnpivotEntityBuilder(name);
    unpivotEntityBuilder.setUnderlyingEntity(inputEntity);
    return unpivotEntityBuilder;
  }

  /**
   * Copies the underlying entity, the expression list, each output field and the associated node
   * ids into a new builder. The expression list is handed over as the same ImmutableList.
   */
  @Override
  public UnpivotEntityBuilder toBuilder() {
    UnpivotEntityBuilder builder = new UnpivotEntityBuilder(getName());
    builder.setUnderlyingEntity(this.underlyingEntity);
    builder.setExpressions(this.expressions);
    for (LogicalField entry : getFields().values()) {
      builder.addOutputField(entry);
    }
    builder.setAssociatedNodeIds(getAssociatedNodeIds());
    return builder;
  }
}
