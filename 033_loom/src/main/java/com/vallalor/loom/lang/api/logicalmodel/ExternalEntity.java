/*
 * Abstract entity built over another input entity, using its output schema as the field map, with
 * top-N sampling fixed.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;

public abstract class ExternalEntity extends Entity {
  @JsonProperty("inputEntity")
  private final Entity inputEntity;

  @JsonCreator
  public ExternalEntity(
      @JsonProperty("name") String name,
      @JsonProperty("inputEntity") Entity inputEntity,
      @JsonProperty("outputSchema") ImmutableMap<String, LogicalField> outputSchema,
      Long rowLimit,
      ImmutableList<String> associatedNodeIds) {
    // Random sampling and group-by fields are always null and options empty; only name, schema,
    // row limit and node ids vary.
    super(name, outputSchema, rowLimit, null, associatedNodeIds, null, InputNode.SamplingType.TOP_N_SAMPLING);
    this.inputEntity = inputEntity;
  }

  public Entity getInputEntity() {
    return inputEntity;
  }

  @Override
  public abstract ExternalEntityBuilder toBuilder();
}
