package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

/**
 * In destination mode, extensibility node entities that are not yet materialized are
 * always materialized to the cache, with the system fields removed from the resulting entity.
 */
public class ExtensibilityNodeDestinationModeSemantics extends ChainingSemantic {

    final Materializer materializer;

    public ExtensibilityNodeDestinationModeSemantics(CacheOperation cacheOperation, SemanticsTransform next) {
        super(next);
        this.materializer = new Materializer(cacheOperation);
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        LogicalModel retVal = logicalModel;
        Entity entity = logicalModel.getEntity();
        // The code matches ExtensibilityNodeBatchModeSemantics. Already materialized entities and
        // entities that are not external are passed on unchanged.
        if (!(entity instanceof MaterializedEntity) && entity instanceof ExternalEntity) {
            //Materialize to an 'ephemeral' location - for the extensibility node results to be written to
            retVal = materializer.materializeToCacheInBatchMode(retVal, MaterializationLevel.ephemerallyWritten, flowEditSession);
            Entity entityWithSystemFields = retVal.getEntity();
            //Filter system fields out of the entity fields
            EntityBuilder entityBuilder = entityWithSystemFields.toBuilder();
            // The system field is dropped so downstream sees only the other fields. Entities
            // without one keep the fields they have.
            entityBuilder.setFields(MaterializedEntity.removeSystemFieldIfPresent(entityWithSystemFields));
            retVal = new LogicalModel(entityBuilder.build());
        }

        return next.applySemantics(outputNamespace, retVal, precompiledNode, flowEditSession);
    }
}
