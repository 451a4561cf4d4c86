/*
 * Gives a remap entity only the shared EntitySummary fields.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;

public class RemapEntitySummary extends EntitySummary {
  public RemapEntitySummary(RemapEntity entity) {
    super(entity);
  }
}
