/*
 * Gives a pivot entity only the shared EntitySummary fields.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;

public class PivotEntitySummary extends EntitySummary {
  public PivotEntitySummary(PivotEntity entity) {
    super(entity);
  }
}
