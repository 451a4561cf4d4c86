/*
 * Turns the model of any node whose path is in a given set into a materialized entity that is not
 * written to the cache, then hands the result to the next transform in the chain. Entities that
 * are already materialized, and nodes outside the set, pass through unchanged.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Set;

public class MakeNonWritingEntityToEndExecutionUnit extends ChainingSemantic {
    /**
     * A null set means no node is converted, because the check below tests for null before
     * membership.
     */
    final Set<NodePath> nodesToRunTo;

    public MakeNonWritingEntityToEndExecutionUnit(Set<NodePath> nodePathsToRunTo, SemanticsTransform next) {
        super(next);
        nodesToRunTo = nodePathsToRunTo;
    }

    @Override
    public LogicalModel applySemantics(String namespace, LogicalModel logicallModel, PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        LogicalModel retLogicalModel = logicallModel;
        Entity entity = logicallModel.getEntity();

        // Skipping entities that are already MaterializedEntity keeps an existing materialization,
        // such as one from a cache read, from being wrapped a second time.
        if (!(entity instanceof MaterializedEntity)) {
            NodePath nodePath = precompiledNode.getNodePath();
            // A match wraps the entity with a null physical model and the node's own hash as its
            // key.
            if (nodesToRunTo != null && nodesToRunTo.contains(nodePath)) {
                // Convert the entity into a MaterializedEntity that is not written to the cache.
                retLogicalModel = new LogicalModel(MaterializedEntity.createEntityWithoutCacheWrite(
                    entity, null, precompiledNode.getHash()));
            }
        }

        // Forwarded whether or not the entity was converted.
        return next.applySemantics(namespace, retLogicalModel, precompiledNode, flowEditSession);
    }
}
