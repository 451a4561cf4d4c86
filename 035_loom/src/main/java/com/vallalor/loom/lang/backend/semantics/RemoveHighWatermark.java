/*
 * Drops the system field from the entity's field map for every node, using
 * MaterializedEntity.removeSystemFieldIfPresent. It then rebuilds the entity through its builder
 * and passes a new LogicalModel to the next transform.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

public class RemoveHighWatermark extends ChainingSemantic {

    public RemoveHighWatermark(SemanticsTransform next) {
        super(next);
    }

    @Override
    public LogicalModel applySemantics(String namespace, LogicalModel logicalModel,
                                       PrecompiledNode precompiledNode, FlowEditSession editSession) {
        Entity logicalModelEntity = logicalModel.getEntity();
        EntityBuilder entityBuilder = logicalModelEntity.toBuilder();
        // No type check comes first, so every entity, materialized or not, is rebuilt with the
        // returned field map.
        entityBuilder.setFields(MaterializedEntity.removeSystemFieldIfPresent(logicalModelEntity));
        LogicalModel retLogicalModel = new LogicalModel(entityBuilder.build());
        // Always forwarded, so later transforms never see the removed field.
        return next.applySemantics(namespace, retLogicalModel, precompiledNode, editSession);
    }

}
