/*
 * Gives a union entity only the shared EntitySummary fields.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;

public class UnionEntitySummary extends EntitySummary {

  public UnionEntitySummary(UnionEntity entity) {
    super(entity);
  }
}
