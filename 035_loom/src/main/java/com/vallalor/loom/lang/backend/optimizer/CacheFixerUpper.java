package com.vallalor.loom.lang.backend.optimizer;

import com.vallalor.loom.cache.CacheEntryImmutable;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.backend.ExecutionPlanImpl;

import java.util.Map;

/**
 * Removes cache entries that are no longer going to be materialized and have not been started.
 */
public class CacheFixerUpper {

    /**
     * Removes from the cache any entry that is no longer part of the new plan and has not been started.
     *
     * @param original original execution plan
     * @param newPlan  execution plan that has several cache hashes removed
     * @param cacheOperation handle to the cache
     * @param flowEditSession the primary flowEditSession which has metadata about the tableau workbook that is provided
     *                        to the apis when they are created
     */
    public static void fixupCache(ExecutionPlanImpl original, ExecutionPlanImpl newPlan,
                           CacheOperation cacheOperation, FlowEditSession flowEditSession) {

        // Both maps are keyed by cache hash, so entities are matched across the two plans by hash
        // alone.
        Map<String, MaterializedEntity> originalMaterializations = GetMaterializationEntitiesIterator
                .findCacheEntities(original);
        Map<String, MaterializedEntity> newMaterializations = GetMaterializationEntitiesIterator
                .findCacheEntities(newPlan);
        // Only hashes from the original plan are examined. A hash that appears only in the new
        // plan is never touched.
        for (String hash : originalMaterializations.keySet()) {
            CacheRequest cacheRequest = new CacheRequest(hash, cacheOperation.getDbName());
            MaterializedEntity oldEntity = originalMaterializations.get(hash);
            MaterializedEntity newEntity = newMaterializations.get(hash);

            // && binds tighter than ||. If the entity's level is none in either plan, the cache is
            // left alone, even when the hash was dropped from the new plan.
            if (newEntity != null && newEntity.getMaterializationLevel() == MaterializationLevel.none
                    || oldEntity != null && oldEntity.getMaterializationLevel() == MaterializationLevel.none) {
                // The entity is not materialized, so the cache is left alone.
            } else if (newEntity != null) {
                // This entity will still be part of the ExecutionPlan.  So, this process is fine.
            } else {
                // This entity is no longer part of the ExecutionPlan and it might be in the cache.
                CacheEntryImmutable entry = cacheOperation.getCachedResult(cacheRequest);
                // A null entry means nothing is cached under the hash. Entries that have already
                // started are kept and only never-started ones are removed.
                if (entry != null && entry.isNotStarted()) {
                    // The entry was never started, so drop it from the cache.
                    cacheOperation.removeEntry(cacheRequest);
                }
            }
        }
    }
}
