/*
 * Gives an external entity only the shared EntitySummary fields.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;

public class ExternalEntitySummary extends EntitySummary {

  public ExternalEntitySummary(ExternalEntity entity) {
    super(entity);
  }
}
