/*
 * Contract for turning an input entity into the entity to execute within a flow edit session.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.Entity;

public interface ExecutionEntityGenerator {

  Entity generateExecutionEntity(FlowEditSession session, Entity inputEntity);
}
