/*
 * When the outermost entity is materialized and MaterializationHelpers reports it as an output
 * entity, replaces the model with one around the entity it wraps. Other models pass unchanged to
 * the next semantic.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.runtime.MaterializationHelpers;

/**
 * Ensures that materialized Entities for Writes (aka "Outputs") are demated so that
 * they don't get cached.
 */
public class DontMaterializeOutputNodes extends ChainingSemantic {

    public DontMaterializeOutputNodes(SemanticsTransform next) {
        super(next);
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        LogicalModel retVal = logicalModel;
        if (logicalModel.getEntity() instanceof MaterializedEntity) {
            MaterializedEntity materializedEntity = (MaterializedEntity) logicalModel.getEntity();
            if (MaterializationHelpers.isOutputEntity(materializedEntity)) {
                // getPrevious removes only this outer materialization layer; the entity beneath is
                // forwarded unchanged.
                retVal = new LogicalModel(materializedEntity.getPrevious());
            }
        }

        return next.applySemantics(outputNamespace, retVal, precompiledNode, flowEditSession);
    }
}
