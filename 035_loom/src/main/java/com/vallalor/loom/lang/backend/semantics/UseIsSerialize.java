/*
 * Prepares a node's entity for serialization. When the original node asks to be serialized and its
 * entity is not yet materialized, the entity is wrapped in a materialized entity keyed by the
 * precompiled node's hash, and the model then goes on to the next semantic.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

public class UseIsSerialize extends ChainingSemantic {

    final Materializer materializer;

    public UseIsSerialize(CacheOperation cacheOperation) {
        this(cacheOperation, null);
    }

    public UseIsSerialize(CacheOperation cacheOperation, SemanticsTransform next) {
        super(next);
        materializer = new Materializer(cacheOperation);
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode,
                                       final FlowEditSession flowEditSession) {

        LogicalModel retVal = logicalModel;

        // The MaterializedEntity check keeps an entity that is already materialized from being
        // wrapped a second time.
        if (precompiledNode.getOriginalNode().isSerialize() && !(logicalModel.getEntity() instanceof MaterializedEntity)) {
            retVal = new LogicalModel(MaterializedEntity.createEntityForSerialization(logicalModel.getEntity(), precompiledNode.getHash()));
        }

        // Nodes that are not serialized, or entities already materialized, pass on in the incoming
        // model untouched.
        return next.applySemantics(outputNamespace, retVal, precompiledNode, flowEditSession);
    }
}
