package com.vallalor.loom.lang.backend.semantics;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.cache.CacheEntryImmutable;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.runtime.MaterializationHelpers;

/**
 * Unlike the batch variant, the extract table is keyed by a hash of the physical entity. It is
 * reused from the cache when present and materialized only on a miss.
 */
public class InputExtractSemantics extends ChainingSemantic {

    final CacheOperation cacheOperation;
    final Materializer materializer;

    public InputExtractSemantics(CacheOperation cacheOperation, SemanticsTransform next) {
        super(next);
        this.cacheOperation = cacheOperation;
        this.materializer = new Materializer(cacheOperation);
    }

    @Override
    public LogicalModel applySemantics(String namespace, LogicalModel logicalModel,
                                       PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        Entity incomingEntity = logicalModel.getEntity();

        // Extract logic: reuse the cached extract table if there is one, otherwise materialize it.

        if (MaterializationHelpers.isEntityRequiringExtract(incomingEntity)) {
            PhysicalEntity incomingPhysicalEntity = MaterializationHelpers.getPhysicalEntityForExtract(incomingEntity);
            Preconditions.checkNotNull(incomingPhysicalEntity);

            Preconditions.checkNotNull(cacheOperation);
            // Two inputs whose extract entities hash the same share one cached table.
            String extractHash = MaterializationHelpers.getHashForExtractTable(incomingPhysicalEntity);
            CacheRequest request = new CacheRequest(extractHash, cacheOperation.getDbName());
            CacheEntryImmutable result = this.cacheOperation.getCachedResult(request);

            if (result == null) {  //It's not materialized
                logicalModel = doExtractMaterialization(logicalModel, flowEditSession);
            } else { // It's materialized, but only reuse the cache if it was *not* a failed entry
                // A failed entry is still reused when the node compiler does not allow retry.
                if (result.isFailed() && precompiledNode.getNodeCompiler().allowRetryFailedExecution(precompiledNode.getOriginalNode())) {
                    // Don't reuse a cache entry that failed, if the node we're trying to materialize
                    // allows failed cache entry retries.
                    // Pass through the original logical model to ensure the extract read is
                    // done again.
                } else {
                    // The reused entity is built from the same hash, so it points at the table the
                    // earlier materialization wrote.
                    LogicalModel cachedLogicalModel =
                        materializer.reuseMaterializedCache(new LogicalModel(incomingPhysicalEntity), extractHash, MaterializationLevel.extractOnlyInput);

                    // The reused materialized entity doesn't carry the physical fields, so take
                    // them from the physical entity we would be calculating over if we didn't
                    // reuse the materialized extract table.
                    Entity entityWithCorrectPhysicalFields =
                        cachedLogicalModel.getEntity().toBuilder().setFields(incomingPhysicalEntity.getFields()).build();

                    Entity newEntity = insertMaterializedExtractIntoInputEntity(incomingEntity, entityWithCorrectPhysicalFields);
                    //No fields removed in this case.
                    logicalModel = new LogicalModel(newEntity);
                }
            }
        }

        return next.applySemantics(namespace, logicalModel, precompiledNode, flowEditSession);
    }

    private Entity insertMaterializedExtractIntoInputEntity(Entity incomingEntity,
                                                            Entity materializedExtractEntity) {
        if (incomingEntity instanceof CalculatedEntity) {
            // The cached extract was written from the full physical entity, so no fields are
            // reported as removed.
            return MaterializationHelpers.replaceContainedPhysicalEntityWithMaterializedEntity(
                    incomingEntity, materializedExtractEntity, ImmutableSet.of());
        }

        // So the entity is a PhysicalEntity as we go from input to input.
        // We convert this to a wrapped CalcualtedEntity as we are going to calculate things on this once
        // materialized.
        return wrapMaterializedPhysicalEntityInCalculatedEntity(incomingEntity, materializedExtractEntity);
    }

    /**
     * Returns a new entity with the original entity and the new materialized entity,
     * with the original one's associated items: associatedNodeIds and fields
     */
    private Entity wrapMaterializedPhysicalEntityInCalculatedEntity(Entity physicalEntityThatGotMaterialized,
                                                                    Entity materializedEntity) {
        // The materialized entity provides the data source; associated node ids and fields are
        // carried over from the physical entity it replaces.
        return new CalculatedEntityBuilder(materializedEntity)
                .setAssociatedNodeIds(physicalEntityThatGotMaterialized.getAssociatedNodeIds())
                .setFields(physicalEntityThatGotMaterialized.getFields())
                .build();
    }

    private LogicalModel doExtractMaterialization(LogicalModel logicalModel, FlowEditSession flowEditSession) {
        Entity incomingEntity = logicalModel.getEntity();
        PhysicalEntity physicalEntity = MaterializationHelpers.getPhysicalEntityForExtract(incomingEntity);

        // Defensive check: only materialize when there is a physical entity for extract.
        if (physicalEntity != null) {
            // This materializes the unpruned physical entity, whose hash is the same key looked up
            // above, so later runs find this entry.
            LogicalModel materializedExtractModel = materializer.materializeInputExtractToCache(
                new LogicalModel(physicalEntity), MaterializationLevel.extractOnlyInput, flowEditSession);

            Entity materializedCalculatedEntity = insertMaterializedExtractIntoInputEntity(incomingEntity, materializedExtractModel.getEntity());

            return new LogicalModel(materializedCalculatedEntity);
        }

        return logicalModel;
    }
}
