/*
 * Adds the entity's materialization level and hash to the shared EntitySummary fields; its
 * previous entity appears only as a predecessor index in FlowExecutionPlans.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;

public class MaterializedEntitySummary extends EntitySummary {
  @JsonProperty public MaterializationLevel materializationLevel;
  @JsonProperty public String hash;

  public MaterializedEntitySummary(MaterializedEntity entity) {
    super(entity);
    this.materializationLevel = entity.getMaterializationLevel();
    this.hash = entity.getHash();
  }
}
