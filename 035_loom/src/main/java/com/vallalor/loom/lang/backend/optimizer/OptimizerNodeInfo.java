/*
 * Describes, for one processed execution unit, what its successors should attach to and how they
 * should rewrite their entities. It lists the surviving predecessor units and their next lists,
 * maps entity hashes to replacement entities, maps a cache hash to its cached entity, and carries
 * the chain of removed units.
 */
package com.vallalor.loom.lang.backend.optimizer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Nodes that are returned from the OptimizerIteree and hold the mapping back to the previous entities in the
 * model.  These are passed as inputs to the next unit.
 *
 */
class OptimizerNodeInfo {
    final List<ExecutionUnit> predecessors;
    /**
     * Each list comes from a unit's getNext, and a new successor unit is appended to it.
     */
    final List<List<ExecutionUnit>> predecessorsNextLists;
    /**
     * Keys are entity hashes; values are the entities that should stand in for them in successor
     * models.
     */
    final Map<String, Entity> materializationReplacementMap;
    final Map<String, MaterializedEntity> predecessorsCachedEntityMap;
    /**
     * Removed units up the chain, ending with the most recently removed unit.
     */
    final List<ExecutionUnit> removedExecutionUnits;

    static OptimizerNodeInfo fromExecutionUnit(final ExecutionUnit unit,
            final List<ExecutionUnit> removedExecutionUnits) {
        final List<List<ExecutionUnit>> predecessorsNextLists = new ArrayList<>();
        predecessorsNextLists.add(unit.getNext());
        // A root adds no predecessor, yet its next list is still offered for attachment.
        final List<ExecutionUnit> predecessors = unit.isRoot() ? ImmutableList.of() : ImmutableList.of(unit);
        return new OptimizerNodeInfo(
                predecessors,
                predecessorsNextLists,
                ImmutableMap.of(),
                ImmutableMap.of(),
                removedExecutionUnits);
    }

    OptimizerNodeInfo(List<ExecutionUnit> predecessors,
            List<List<ExecutionUnit>> predecessorsNextLists,
            Map<String, Entity> materializationReplacementMap,
            Map<String, MaterializedEntity> predecessorsCachedEntityMap,
            List<ExecutionUnit> removedExecutionUnits) {
        this.predecessors = predecessors;
        this.predecessorsNextLists = predecessorsNextLists;
        this.materializationReplacementMap = materializationReplacementMap;
        this.predecessorsCachedEntityMap = predecessorsCachedEntityMap;
        this.removedExecutionUnits = removedExecutionUnits;
    }
}
