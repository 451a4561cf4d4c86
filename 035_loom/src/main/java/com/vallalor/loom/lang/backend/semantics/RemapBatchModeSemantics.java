/*
 * For nodes whose original node is a Remap, sets the collation-cast flag on the remap entity,
 * whether the model holds the RemapEntity directly or a CalculatedEntity wrapping one. The changed
 * model, or the original one for any other node, then goes to the next transform.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2019_1_4.Remap;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntityBuilder;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

/**
 * Sets a flag on remap entities so that a collation cast is added to the remap queries.
 */
public class RemapBatchModeSemantics extends ChainingSemantic {

    public RemapBatchModeSemantics(SemanticsTransform next) {
        super(next);
    }

    @Override
    public LogicalModel applySemantics(
            String namespace, LogicalModel logicalModel,
            PrecompiledNode precompiledNode, FlowEditSession editSession) {

        LogicalModel retLogicalModel = logicalModel;

        // Non-Remap nodes skip the rewrite entirely.
        if (precompiledNode.getOriginalNode() instanceof Remap) {
            Entity logicalModelEntity = logicalModel.getEntity();
            if (logicalModelEntity instanceof RemapEntity) {
                retLogicalModel = new LogicalModel(addCollationCastToRemapJoinClause((RemapEntity) logicalModelEntity));
            }
            else {
                // Any entity that is not a RemapEntity is cast to CalculatedEntity, and its
                // underlying entity to RemapEntity. A Remap node with any other shape throws
                // ClassCastException here.
                CalculatedEntity calcEntity = (CalculatedEntity) logicalModel.getEntity();
                // Only the underlying entity is swapped; the calculated entity's other parts come
                // from toBuilder as they were.
                retLogicalModel = new LogicalModel(
                        calcEntity.toBuilder()
                                .setUnderlyingEntity(addCollationCastToRemapJoinClause((RemapEntity) calcEntity.getUnderlyingEntity()))
                                .build());
            }
        }
        return next.applySemantics(namespace, retLogicalModel, precompiledNode, editSession);
    }

    /**
     * The flag is set on a builder and a new entity is built from it, so the result is a separate
     * object from the one passed in.
     */
    private RemapEntity addCollationCastToRemapJoinClause(RemapEntity remapEntity) {
        RemapEntityBuilder remapEntityBuilder = remapEntity.toBuilder();
        remapEntityBuilder.setAddCollationCastToRemapJoinClause();
        return remapEntityBuilder.build();
    }
}
