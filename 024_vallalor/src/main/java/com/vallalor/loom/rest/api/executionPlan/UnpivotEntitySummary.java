/*
 * Gives an unpivot entity only the shared EntitySummary fields.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;

public class UnpivotEntitySummary extends EntitySummary {
  public UnpivotEntitySummary(UnpivotEntity entity) {
    super(entity);
  }
}
