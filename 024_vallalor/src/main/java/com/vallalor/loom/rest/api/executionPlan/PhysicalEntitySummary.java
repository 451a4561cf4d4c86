/*
 * Gives a physical entity only the shared EntitySummary fields; it has no predecessors.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;

public class PhysicalEntitySummary extends EntitySummary {
  public PhysicalEntitySummary(PhysicalEntity entity) {
    super(entity);
  }
}
