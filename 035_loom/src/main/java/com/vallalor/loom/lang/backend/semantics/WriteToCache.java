/*
 * Decides whether a node's entity is written to the cache before the chain continues. An entity
 * that is not yet materialized and is not a non-materializable input is written ephemerally when
 * its node is a requested run target or, with preemptive caching on, when its kind qualifies for
 * caching ahead of time. Non-materializable inputs are also passed to the materializer, at level
 * none. The resulting model then goes to the next semantic.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.InputAnalysisNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedPhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.runtime.MaterializationHelpers;

import java.util.Set;

public class WriteToCache extends ChainingSemantic {
    /**
     * Node paths the run must reach; when null, there are no explicit targets, so only preemptive
     * caching can cause a write.
     */
    final Set<NodePath> nodesToRunTo;
    final Materializer materializer;
    /**
     * Enables the entity-kind check in isPreemptiveCacheable; when false, only requested targets
     * are written.
     */
    final boolean doPreemptiveCaching;

    public WriteToCache(Set<NodePath> nodesToRunTo, CacheOperation cacheOperation,
                        SemanticsTransform next, boolean doPreemptiveCaching) {
        super(next);
        this.nodesToRunTo = nodesToRunTo;
        materializer = new Materializer(cacheOperation);
        this.doPreemptiveCaching = doPreemptiveCaching;
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode,
                                       final FlowEditSession flowEditSession) {
        LogicalModel retVal = logicalModel;
        Entity entity = logicalModel.getEntity();
        // Stays none unless one of the branches below raises it.
        MaterializationLevel materializationLevel = MaterializationLevel.none;

        boolean isNonMaterializableInputEntity = MaterializationHelpers.isNonMaterializableInputEntity(entity, precompiledNode.getOriginalNode());

        if (!(entity instanceof MaterializedEntity) && !isNonMaterializableInputEntity) {

            NodePath nodePath = precompiledNode.getNodePath();
            // A requested target is checked first; both branches give the same ephemeral level, so
            // the order only saves the preemptive check.
            if (nodesToRunTo != null && nodesToRunTo.contains(nodePath)) {
                materializationLevel = MaterializationLevel.ephemerallyWritten;
            } else if (isPreemptiveCacheable(entity, precompiledNode)) {
                materializationLevel = MaterializationLevel.ephemerallyWritten;
            }
        }
        // A non-materializable input reaches the materializer with level none, because the block
        // above was skipped for it.
        if (materializationLevel != MaterializationLevel.none || isNonMaterializableInputEntity) {
            retVal = materializer.materializeToCache(logicalModel, precompiledNode, materializationLevel, flowEditSession);
        }
        return next.applySemantics(outputNamespace, retVal, precompiledNode, flowEditSession);
    }

    private boolean isInputNode(final Node node) {
        // InputAnalysisNodes are not counted as input nodes here
        if (node instanceof InputAnalysisNode) {
            return false;
        }
        // Only nodes whose base type is input count; a null node is never an input.
        return node != null && node.getBaseType() == NodeBaseType.input;
    }

    private boolean isPreemptiveCacheable(Entity entity,
                                          PrecompiledNode precompiledNode) {
        if (!doPreemptiveCaching) {
            return false;
        }

        Node originalNode = precompiledNode.getOriginalNode();
        boolean isInputNode = isInputNode(originalNode);

        // Inputs that cannot be materialized are never cached preemptively
        if (MaterializationHelpers.isNonMaterializableInputEntity(entity, originalNode)) {
            return false;
        }

        // Plain physical entities, joins, unions, external and entity-generating entities, and
        // entities of input nodes qualify; any other kind is left uncached.
        return ((entity instanceof PhysicalEntity && !(entity instanceof MaterializedPhysicalEntity)) // but we *do* have to materialize non-Materialized PhysicalEntities
                || entity instanceof JoinedEntity
                || entity instanceof UnionEntity
                || entity instanceof ExternalEntity
                || entity instanceof EntityGeneratingEntity
                || isInputNode);
    }
}
