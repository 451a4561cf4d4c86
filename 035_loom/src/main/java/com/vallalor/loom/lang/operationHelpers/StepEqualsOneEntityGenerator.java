/*
 * Implements the execution-entity step by handing back the input entity unchanged, with no query
 * built or run.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.Entity;

public class StepEqualsOneEntityGenerator implements ExecutionEntityGenerator {
    @Override
    public Entity generateExecutionEntity(FlowEditSession flowEditSession, Entity inputEntity) {
        return inputEntity;
    }
}
