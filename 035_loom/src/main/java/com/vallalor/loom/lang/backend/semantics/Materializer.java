/*
 * Wraps logical models in MaterializedEntity objects keyed by a string, and registers new cache
 * entries through the shared CacheOperation. The three materialize methods differ only in how they
 * pick the key: the node's hash, the extract-table hash of a physical entity, or a fresh random
 * UUID. All three then go through materializeToCacheImpl, which prepares the cache entry first and
 * then builds the entity. The reuse methods skip cache registration and only wrap the model around
 * the temp-db model for the given key.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.google.common.base.Preconditions;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.runtime.MaterializationHelpers;

import java.util.UUID;

/**
 * Handles materialization logic and caching for nodes that can reuse SQL entities.
 */
public class Materializer {
    /**
     * Only materializeToCacheImpl checks this for null before use.
     */
    final CacheOperation cacheOperation;

    public Materializer(CacheOperation cacheOperation) {
        this.cacheOperation = cacheOperation;
    }

    /**
     * The same key names both the prepared cache entry and the temp-db model that the entity
     * points at, so the two stay paired.
     */
    private LogicalModel materializeToCacheImpl(String hash, LogicalModel logicalModel, MaterializationLevel materializationLevel,
                                                FlowEditSession flowEditSession) {
        Preconditions.checkNotNull(cacheOperation);

        // Add this query to the cache up-front, before its data has actually been written.

        cacheOperation.prepareNewCacheEntry(new CacheRequest(hash, cacheOperation.getDbName()), logicalModel, materializationLevel);

        // Built after the entry is prepared, with the same hash, so the entity refers to the table
        // that the entry describes.
        MaterializedEntity materializedEntity = addMaterializedEntity(logicalModel, hash, materializationLevel);

        return new LogicalModel(materializedEntity);
    }

    private MaterializedEntity addMaterializedEntity(LogicalModel logicalModel, String hash,
                                                     MaterializationLevel materializationLevel) {
        // Looks up the model by key in the database named by the cache operation.
        PhysicalModel physicalModel = cacheOperation.getTempDbProvider().getDbModel(hash, cacheOperation.getDbName());
        MaterializedEntity materializedEntity;
        // The level picks the factory: none gives an entity that is not written to the cache, and
        // extractOnlyInput gives an extract-input entity.
        switch (materializationLevel) {
            case none:
                materializedEntity =
                    MaterializedEntity.createEntityWithoutCacheWrite(logicalModel.getEntity(), physicalModel, hash);
                break;
            case extractOnlyInput:
                materializedEntity = MaterializedEntity.createEntityForExtractOnlyInput(logicalModel.getEntity(),
                    physicalModel, hash);
                break;
            case ephemerallyWritten:
            // Any level not listed above falls through to the ephemeral-cache factory, just as
            // ephemerallyWritten does.
            default:
                materializedEntity = MaterializedEntity.createEntityForEphemeralCache(logicalModel.getEntity(),
                    physicalModel, hash);
                break;
        }
        return materializedEntity;
    }

    /**
     * Materializes a logical model and adds the new entity to the cache
     */
    public LogicalModel materializeToCache(LogicalModel logicalModel,
                                           PrecompiledNode precompiledNode, MaterializationLevel materializationLevel,
                                           FlowEditSession flowEditSession) {
        // Keyed by the precompiled node's hash, so identical nodes map to the same cache entry.
        String hash = precompiledNode.getHash();
        return materializeToCacheImpl(hash, logicalModel, materializationLevel, flowEditSession);
    }

    public LogicalModel materializeInputExtractToCache(LogicalModel logicalModel,
                                                       MaterializationLevel materializationLevel, FlowEditSession flowEditSession) {
        // Only a physical entity has an extract-table hash; any other entity is returned unchanged
        // and no cache entry is prepared.
        if (logicalModel.getEntity() instanceof PhysicalEntity) {
            String extractName = MaterializationHelpers.getHashForExtractTable((PhysicalEntity) logicalModel.getEntity());
            return materializeToCacheImpl(extractName, logicalModel, materializationLevel, flowEditSession);
        }
        return logicalModel;
    }

    public LogicalModel materializeToCacheInBatchMode(LogicalModel logicalModel,
                                                      MaterializationLevel materializationLevel, FlowEditSession flowEditSession) {
        // Set the extract's name to be randomly generated, unique UUID so that no 2 inputs that are being pulled back
        // as part of the same batches have conflicts in where their data is stored in temp tables.
        String tableName = UUID.randomUUID().toString();
        // Because the key is random, two calls with the same model give two separate entries and
        // tables, and neither can later be found by a content hash.
        return materializeToCacheImpl(tableName, logicalModel, materializationLevel, flowEditSession);
    }

    /**
     * Neither reuse overload prepares a cache entry. This one always uses the ephemerallyWritten
     * level.
     */
    public LogicalModel reuseMaterializedCache(LogicalModel logicalModel, String hash) {
        return new LogicalModel(addMaterializedEntity(logicalModel, hash, MaterializationLevel.ephemerallyWritten));
    }

    /**
     * Same as above, but the caller picks the level, for example extractOnlyInput for a reused
     * extract.
     */
    public LogicalModel reuseMaterializedCache(LogicalModel logicalModel, String hash, MaterializationLevel level) {
        return new LogicalModel(addMaterializedEntity(logicalModel, hash, level));
    }
}
