package com.vallalor.loom.lang.backend.optimizer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.collections.PartiallyOrderedIterator;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.backend.ExecutionPlanImpl;

import java.util.Map;
import java.util.Set;

/**
 * Optimized ExecutionPlans
 */
public class ExecutionPlanOptimizer {
    /**
     * Passed to the OptimizerIteree for every optimize call.
     */
    final boolean preComputeInputs;

    /**
     * Create an optimizer.
     * @param preComputeInputs true if inputs should be precomputed, false otherwise
     */
    public ExecutionPlanOptimizer(boolean preComputeInputs) {
        this.preComputeInputs = preComputeInputs;
    }


    /**
     * Returns an equivalent but simpler execution plan
     * @param executionPlan the execution plan to optimize
     * @param cacheOperation cache handle
     * @param flowEditSession the primary flowEditSession which has metadata about the tableau workbook that is provided
     *                        to the apis when they are created
     * @return the optimized execution plan
     */
    public ExecutionPlanImpl optimize(ExecutionPlanImpl executionPlan,
                                      CacheOperation cacheOperation,
                                      FlowEditSession flowEditSession) {
        // A fresh root; the iteree builds the optimized graph under it and leaves the original
        // plan's units in place.
        ExecutionUnit newRoot = ExecutionUnit.createRoot();
        OptimizerIteree iteree = new OptimizerIteree(
                preComputeInputs,
                cacheOperation,
                executionPlan.getResultUnits(),
                newRoot
        );

        // Iteration starts at the original root's children, so the root is pre-seeded with the new
        // root's info as its result.
        OptimizerNodeInfo rootNodeInfo = OptimizerNodeInfo.fromExecutionUnit(newRoot, ImmutableList.of());
        Map<ExecutionUnit, OptimizerNodeInfo> initialMap = ImmutableMap.of(
                executionPlan.getExecutionRoot(),
                rootNodeInfo);
        PartiallyOrderedIterator.iteratePartialOrdering(
                executionPlan.getExecutionRoot().getNext(),
                iteree,
                initialMap
        );
        ExecutionPlanImpl newPlan = new ExecutionPlanImpl(
                newRoot,
                iteree.getNewResultNodes(),
                cacheOperation
        );

        // Pruning must run before fixupCache. The cache comparison uses the pruned plan, so hashes
        // cut here become candidates for cache removal.
        pruneExecutionPlan(newPlan.getExecutionRoot(), newPlan.getResultUnits(), iteree.getNodesRemoved());
        CacheFixerUpper.fixupCache(executionPlan, newPlan, cacheOperation, flowEditSession);
        return newPlan;
    }

    /**
     * Removes any nodes in the execution plan that when not processed do not reduce the number of results sets
     * that can be returned.
     * @param executionUnit the execution unit to prune
     * @param resultUnits Units to return
     * @param nodesRemoved Filling in nodes removed for the eventual cache fixer upper
     * @return Number of ways this node can provide answers to required result nodes
     */
    static int pruneExecutionPlan(ExecutionUnit executionUnit,
                                  Set<ExecutionUnit> resultUnits,
                                  Set<String> nodesRemoved) {
        // Returns how many result units can be reached from this unit, counting itself. A shared
        // descendant is counted once per path. For example, if a non-result unit has child A
        // reaching 2 results and child B reaching none, B is detached and this returns 2.
        int resultNodesTouched = resultUnits.contains(executionUnit) ? 1 : 0;

        // We need to clone this list because we are going to remove items from the list while iterating through it.
        ImmutableList<ExecutionUnit> nextToIterate = ImmutableList.copyOf(executionUnit.getNext());
        for (ExecutionUnit unit: nextToIterate) {
            // Children are pruned first. When a child returns 0, every unit below it has already
            // been detached and its hash recorded, so a whole dead subtree is emptied and all its
            // hashes are collected.
            int resultNodesTouchedByUnit = pruneExecutionPlan(unit, resultUnits, nodesRemoved);
            if (resultNodesTouchedByUnit == 0) {
                // This removes from the live list, which is safe because the loop walks the copy.
                // The unit passed in is never removed itself; only its children are.
                executionUnit.getNext().remove(unit);
                nodesRemoved.add(unit.getCacheHash());
            } else {
                resultNodesTouched += resultNodesTouchedByUnit;
            }
        }
        return resultNodesTouched;
    }
}
