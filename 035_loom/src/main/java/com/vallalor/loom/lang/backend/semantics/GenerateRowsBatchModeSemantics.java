/*
 * Any EntityGeneratingEntity is materialized through the Materializer at the ephemerallyWritten
 * level. The result is then rebuilt with its system fields removed, so later semantics see the
 * materialized entity without them. All other entities pass through unchanged to the next
 * semantic.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

/**
 * Row generation entities are always materialized to the cache in batch mode and
 * data access requests are served from that.
 */
public class GenerateRowsBatchModeSemantics extends ChainingSemantic {

    /**
     * Created once in the constructor from the cache operation and reused for every node this
     * instance handles.
     */
    final Materializer materializer;

    public GenerateRowsBatchModeSemantics(CacheOperation cacheOperation, SemanticsTransform next) {
        super(next);
        this.materializer = new Materializer(cacheOperation);
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        LogicalModel retVal = logicalModel;
        Entity entity = logicalModel.getEntity();
        // The only test is the entity's type. There is no check for an existing materialization,
        // so every generating entity reaching here is materialized.
        if (entity instanceof EntityGeneratingEntity) {
            retVal = materializer.materializeToCacheInBatchMode(retVal, MaterializationLevel.ephemerallyWritten, flowEditSession);
            Entity entityWithSystemFields = retVal.getEntity();
            //Filter system fields out of the entity fields
            EntityBuilder entityBuilder = entityWithSystemFields.toBuilder();
            // The field list is read from the materialized entity. The builder keeps everything
            // else that entity carries, replacing only its fields.
            entityBuilder.setFields(MaterializedEntity.removeSystemFieldIfPresent(entityWithSystemFields));
            retVal = new LogicalModel(entityBuilder.build());
        }

        return next.applySemantics(outputNamespace, retVal, precompiledNode, flowEditSession);
    }
}
