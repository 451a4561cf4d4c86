package com.vallalor.loom.rest.api.executionPlan;

import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;

/**
 * Gives a joined entity only the shared EntitySummary fields.
 */
public class JoinedEntitySummary extends EntitySummary {

  public JoinedEntitySummary(JoinedEntity entity) {
    super(entity);
  }
}
