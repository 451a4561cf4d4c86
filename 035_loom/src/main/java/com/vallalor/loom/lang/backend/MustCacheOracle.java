/*
 * Decides, from an entity tree and from which cache entries the materialization manager reports as
 * written, whether a node can run now and under which hash, and whether its cache entry is
 * sampled. entityReadyToRunNow first checks a materialized entity's own written entry, then falls
 * back to its previous entity through canUseEntity. canUseEntity recurses through calculated,
 * remap and data entities until it reaches a materialized one. Each cache request pairs an entity
 * hash with the edit session's database name, which is null when there is no session.
 * findHighWatermarkField stands apart and picks a system field classified as high watermark.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.cache.CacheEntryImmutable;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.cache.CachingMaterializationManager;
import com.vallalor.loom.cache.MaterializationManager;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.DataEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.utils.EntityWalker;
import com.vallalor.loom.lang.backend.entityTransforms.MaterializedEntityFinder;
import com.vallalor.structuredlogging.StructuredLogger;

import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Class to determine whether an entity has to be cached, can possibly be cached, or can never be cached.
 */
public class MustCacheOracle {

    private static StructuredLogger structuredLogger = StructuredLogger.getLogger(MustCacheOracle.class);

    /**
     * Takes an Entity, finds whether or not it can be run, especially in mid-flow executions
     * entityReadyToRunNow will give you information back about if it's ready.
     * The Entity must be the optimized version so that the hashes match the ones we cache.
     *
     * @return the entity to run paired with its hash if it is ready to run. Else null.
     */
    public static ImmutablePair<Entity, String> entityReadyToRunNow(Entity entity,
                                                                    MaterializationManager materializationManager,
                                                                    FlowEditSession flowEditSession) {
        Entity entityToRun = entity;
        String retVal;
        if (entity instanceof MaterializedEntity) {
            String currentSessionDbName = (flowEditSession != null) ? flowEditSession.getCurrentSessionDbName() : null;
            MaterializedEntity materializedEntity = (MaterializedEntity)entity;
            CacheRequest request = new CacheRequest(materializedEntity.getHash(), currentSessionDbName);
            // A written entry for this hash and session database short-circuits the rest,
            // returning the materialized entity itself with its own hash.
            boolean isCacheEntryWritten = materializationManager.hasWrittenEntry(request);
            if (isCacheEntryWritten) {
                return new ImmutablePair<>(materializedEntity, request.getNodeHash());
            }

            // Any level other than ephemerallyWritten or none gives null without looking further;
            // only those two fall through to try the previous entity.
            if (((MaterializedEntity) entity).getMaterializationLevel() != MaterializationLevel.ephemerallyWritten &&
                    ((MaterializedEntity) entity).getMaterializationLevel() != MaterializationLevel.none) {
                return null;
            }
            entityToRun = ((MaterializedEntity)entity).getPrevious();
        }

        // Example: an ephemerallyWritten entity with no written entry, whose previous entity is a
        // calculated entity with no aggregation and an empty sort order, recurses into that
        // entity's underlying entity. A non-null hash found there is paired with the previous
        // entity, not the original one.
        retVal = canUseEntity(entityToRun, materializationManager, flowEditSession);
        if (retVal != null) {
            return new ImmutablePair<>(entityToRun, retVal);
        }
        return null;
    }

    public static boolean isEntityCacheSampled(Entity readyEntity,
                                               CachingMaterializationManager materializationManager,
                                               FlowEditSession flowEditSession) {
        MaterializedEntityFinder entityFinder = new MaterializedEntityFinder();
        // The walker fills the finder's list of materialized entities, and the last one in that
        // list decides the answer.
        EntityWalker.walkEntity(readyEntity, entityFinder);

        if (entityFinder.getMaterializedEntities().isEmpty()) return false;

        MaterializedEntity materializedEntity =
                entityFinder.getMaterializedEntities().get(entityFinder.getMaterializedEntities().size() - 1);
        String currentSessionDbName = (flowEditSession != null) ? flowEditSession.getCurrentSessionDbName() : null;
        CacheRequest underlyingCacheRequest = new CacheRequest(materializedEntity.getHash(), currentSessionDbName);
        CacheEntryImmutable entry = materializationManager.getCachedResult(underlyingCacheRequest);
        // The request is released with doneUsing straight after the lookup; a null entry counts as
        // not sampled.
        materializationManager.doneUsing(underlyingCacheRequest);
        return entry != null && entry.isSampled();
    }

    private static String canUseEntity(Entity entity, MaterializationManager materializationManager,
                                       FlowEditSession flowEditSession) {
        String currentSessionDbName = (flowEditSession != null) ? flowEditSession.getCurrentSessionDbName() : null;
        // The manager's hasWrittenEntry becomes the predicate, so the recursive overload only
        // needs a written-or-not test per request.
        return canUseEntity(entity, materializationManager::hasWrittenEntry, currentSessionDbName);
    }

    // Takes in an entity and returns the hash of the node if it can be used.
    private static String canUseEntity(Entity entity, Predicate<CacheRequest> isMaterialized, String dbName) {
        // Entity types not matched below, and a null entity, leave this null, so the entity counts
        // as unusable.
        String retVal = null;
        if (entity instanceof CalculatedEntity) {
            retVal = canUseCalculatedEntry((CalculatedEntity) entity, isMaterialized, dbName);
        } else if (entity instanceof MaterializedEntity) {
            MaterializedEntity materializedEntity = (MaterializedEntity)entity;
            // Level none yields the hash without consulting the predicate.
            if (materializedEntity.getMaterializationLevel() == MaterializationLevel.none) {
                return materializedEntity.getHash();
            }
            boolean isEphemeral = materializedEntity.getMaterializationLevel() == MaterializationLevel.ephemerallyWritten;

            CacheRequest request = new CacheRequest(materializedEntity.getHash(), dbName);
            // An ephemerallyWritten entity is usable only when its entry is written for this
            // database; every other level gives null.
            return (isEphemeral && isMaterialized.test(request)) ? materializedEntity.getHash() : null;
        } else if (entity instanceof RemapEntity) {
            // If this is too big to run through, we can't use it.
            retVal = (!MaterializedEntityFinder.isRemapTooBigToRunThrough((RemapEntity) entity)) ?
                    canUseEntity(((RemapEntity) entity).getInputEntity(), isMaterialized, dbName) :
                    null;
        } else if (entity instanceof DataEntity) {
            // A data entity is usable exactly when its connection entity is, and it reports that
            // entity's hash.
            retVal = canUseEntity(((DataEntity) entity).getConnectionEntity(), isMaterialized, dbName);
        }
        return retVal;
    }

    private static String canUseCalculatedEntry(CalculatedEntity entity, Predicate<CacheRequest> isMaterialized,
                                                String dbName) {
        String retVal = null;
        // Any aggregation makes the entity unusable. A non-empty sort order does too, while a null
        // or empty sort order counts as no ordering.
        if (entity.getAggregation() == null) {
            boolean hasOrderBy = entity.getSortOrder() != null && !entity.getSortOrder().isEmpty();
            retVal = !hasOrderBy ? canUseEntity(entity.getUnderlyingEntity(), isMaterialized, dbName) : null;
        }
        return retVal;
    }

    public static LogicalField findHighWatermarkField(Entity entity) {
        // When several fields match, the iteration order of getFields().values() decides which one
        // is returned; no match returns null.
        Optional<LogicalField> hwmField = entity.getFields().values().stream()
                .filter(field -> field instanceof SystemField && field.getFieldClassification() == FieldClassification.highwatermark)
                .findFirst();
        return hwmField.orElse(null);
    }
}
