/*
 * Carries a logical model and a set of execution units through plan construction.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class PlanConstructionInfo {

    final LogicalModel logicalModel;
    final Set<ExecutionUnit> parentExecutionLists;

    public PlanConstructionInfo(LogicalModel logicalModel) {
        this.logicalModel = logicalModel;
        // Membership is by identity, so distinct but equal units are all kept.
        this.parentExecutionLists = Collections.newSetFromMap(new IdentityHashMap<>());
    }

    public PlanConstructionInfo(LogicalModel logicalModel, Set<ExecutionUnit> parentExecutionLists) {
        this.logicalModel = logicalModel;
        // The caller's set is stored as given, keeping its own equality rules.
        this.parentExecutionLists = parentExecutionLists;
    }
}
