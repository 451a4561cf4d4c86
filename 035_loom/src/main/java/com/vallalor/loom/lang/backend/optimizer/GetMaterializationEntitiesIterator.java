package com.vallalor.loom.lang.backend.optimizer;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.collections.PartiallyOrderedIterator;
import com.vallalor.loom.common.collections.PartiallyOrderedIteree;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;

import java.util.HashMap;
import java.util.Map;

/**
 *  Iterator that provides all of the cache entities in the execution plan
 */
public class GetMaterializationEntitiesIterator implements PartiallyOrderedIteree<ExecutionUnit, String> {

    /**
     * Entry point for getting the materialized entities
     * @param executionPlan execution plan to get materialized entities for
     * @return map of cache hash to entity
     */
    public static Map<String, MaterializedEntity> findCacheEntities(ExecutionPlan executionPlan) {
        // Collects one entity per cache hash across the whole plan.
        GetMaterializationEntitiesIterator iteree = new GetMaterializationEntitiesIterator();
        // Iteration starts at the root's children, so the root is pre-seeded and never passed to
        // run. Its own entity is never collected. run never reads this seeded value.
        Map<ExecutionUnit, String> initialMap = ImmutableMap.of(
                executionPlan.getExecutionRoot(),
                "");
        PartiallyOrderedIterator.iteratePartialOrdering(
                executionPlan.getExecutionRoot().getNext(),
                iteree,
                initialMap
        );
        return iteree.materializedEntities;

    }

    /**
     * Maps cache hash to entity. When several units share a hash, the first one visited wins.
     */
    final Map<String, MaterializedEntity> materializedEntities = new HashMap<>();

    @Override
    public String run(ExecutionUnit curr, Map<ExecutionUnit, String> inputs) {
        // Uses containsKey rather than a null check, so a null entity stored first still blocks
        // later units with the same hash.
        if (!materializedEntities.containsKey(curr.getCacheHash())) {
            materializedEntities.put(curr.getCacheHash(), curr.getCachedEntity());
        }
        // The node hash becomes this unit's result in the iteration; run itself never reads its
        // inputs.
        return curr.getNodeHash();
    }
}
