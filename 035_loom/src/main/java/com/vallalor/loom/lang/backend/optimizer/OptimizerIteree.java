package com.vallalor.loom.lang.backend.optimizer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.cache.CacheEntryImmutable;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.cache.CacheRequest;
import com.vallalor.loom.common.collections.IdentityHashSet;
import com.vallalor.loom.common.collections.PartiallyOrderedIteree;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedPhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.utils.EntityWalker;
import com.vallalor.loom.lang.backend.entityTransforms.MaterializedEntityFinder;
import com.vallalor.loom.lang.backend.entityTransforms.MaterializedEntityReplacer;
import com.vallalor.loom.runtime.MaterializationHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An iteree that uses the cache to optimize execution units.
 *
 */
public class OptimizerIteree implements PartiallyOrderedIteree<ExecutionUnit, OptimizerNodeInfo> {

    /**
     * When true, units recognized as inputs are never removed, even when they are not cached.
     */
    private final boolean preComputeInputs;
    private final CacheOperation cacheOperation;
    private final Set<ExecutionUnit> originalResultNodes;
    /**
     * Units that produce results in the rewritten graph. This includes existing predecessors
     * repurposed as result units.
     */
    private final Set<ExecutionUnit> newResultNodes;
    /**
     * Holds entity hashes of removed units, not cache hashes.
     */
    private final Set<String> nodesRemoved;
    private final ExecutionUnit root;

    public OptimizerIteree(final boolean preComputeInputs,
            final CacheOperation cacheOperation,
            final Set<ExecutionUnit> resultNodes,
            final ExecutionUnit root) {
        this.preComputeInputs = preComputeInputs;
        this.cacheOperation = cacheOperation;
        this.originalResultNodes = resultNodes;
        this.newResultNodes = new HashSet<>();
        this.nodesRemoved = new HashSet<>();
        this.root = root;
    }

    /**
     * Runs on one unit after all of its predecessors. A non-result unit is left as is when cached,
     * removed so its work is folded into consumers, or rebuilt against its inputs' replacements.
     */
    @Override
    public OptimizerNodeInfo run(final ExecutionUnit curr,
            final Map<ExecutionUnit, OptimizerNodeInfo> inputs) {
        MaterializedEntity currEntity = (MaterializedEntity) curr.getAnalysisModel().getEntity();
        // Computed before branching because the removal branch needs newEntity's unmaterialized
        // previous.
        MaterializedEntity newEntity = updateEntityFromInputs(currEntity, inputs);
        if (originalResultNodes.contains(curr)) {
            //DO the result node logic
            return optimizeResultNode(curr, inputs);
        } else {
            ExecutionUnitProps executionUnitProps = determineProps(curr, cacheOperation);
            if (executionUnitProps.isCached) {
                //We don't need to do anything.
                List<ExecutionUnit> removedList = calculateRemovedUnits(inputs, curr);
                // A cached unit's successors hang off the root's next list and receive no
                // replacements. If the root reports isRoot, no predecessor is passed on.
                return OptimizerNodeInfo.fromExecutionUnit(root, removedList);
            } else {
                //remove it from the graph if we can:
                //
                //need to verify we can actually remove it cleanly.  We cannot remove unit that are also
                //materialized directly or results
                //
                boolean shouldRemove = (!executionUnitProps.isInput || !preComputeInputs)
                        && !executionUnitProps.isExternalScript
                        && !executionUnitProps.isEntityGeneratingEntity;
                // Inputs are kept only when preComputeInputs is set. External scripts and
                // entity-generating entities are always kept.
                if (shouldRemove) {
                    nodesRemoved.add(currEntity.getHash());
                    Map<String, Entity> replacementMap = generateReplacementMap(inputs);
                    // Downstream entities that refer to this entity's hash get its unmaterialized
                    // previous instead, so the work is inlined into the consumer.
                    replacementMap.put(currEntity.getHash(), newEntity.getPrevious());
                    // Keyed by cache hash, whereas the replacement map above is keyed by entity
                    // hash.
                    final Map<String, MaterializedEntity> predecessorsCachedEntityMap = ImmutableMap.of(curr.getCacheHash(),
                            newEntity);
                    return createNewNodeInfoForRemovedUnit(curr, replacementMap, inputs, predecessorsCachedEntityMap);
                } else {
                    // Identity comparison works because updateEntityFromMap returns the same
                    // instance when nothing was replaced, so an unchanged model is reused.
                    LogicalModel logicalModel = newEntity == currEntity
                            ? curr.getAnalysisModel() : new LogicalModel(newEntity);
                    return createNewNodeInfoForNewUnit(logicalModel, newEntity, curr, inputs, false);
                }
            }
        }
    }

    /**
     * A result unit may be served by an upstream cached unit one level down instead of being
     * computed in full. This is tried only for ephemerally written results with materialized
     * entities beneath them.
     */
    private OptimizerNodeInfo optimizeResultNode(ExecutionUnit curr, final Map<ExecutionUnit, OptimizerNodeInfo> inputs) {
        final MaterializedEntity currAnalysisEntity = (MaterializedEntity) curr.getAnalysisModel().getEntity();
        MaterializedEntityFinder  entityFinder = new MaterializedEntityFinder();
        EntityWalker.walkEntity(currAnalysisEntity.getPrevious(), entityFinder);
        // Any level other than ephemerallyWritten means the result must be produced itself, so
        // splitting is not attempted.
        boolean materializedForNonOpt = currAnalysisEntity.getMaterializationLevel() != MaterializationLevel.ephemerallyWritten;
        //
        //For result nodes we can do go one down beyond a cached entity
        //
        boolean canSplitEntity = !entityFinder.getMaterializedEntities().isEmpty();
        boolean hasNoInputs = inputs.isEmpty();
        if (!hasNoInputs && canSplitEntity && !materializedForNonOpt) {
            // The split path relies on exactly one input.
            assert inputs.size() == 1;
            Map<String, MaterializedEntity> hashToEntityMap = new HashMap<>();
            for (MaterializedEntity currSplittableEntity : entityFinder.getMaterializedEntities()) {
                hashToEntityMap.put(currSplittableEntity.getHash(), currSplittableEntity);
            }
            Map.Entry<ExecutionUnit, OptimizerNodeInfo> currInput = inputs.entrySet().iterator().next();
            //There is a special case of a cached entity that leaves the data as is and we can re-use if it
            //was cached.  This would look like /cacheTbl1/Project where we just added a projection to the
            //cache entity, but we don't want to compute Project, and this hash will match the cache Table item.
            //This is only checked when there is a single predecessor.
            final ExecutionUnit lastMaterializedUnit = (currInput.getValue().predecessors.size() == 1)
                                                       ? currInput.getValue().predecessors.get(0)
                                                       : null;

            // Reuse applies only when the sole predecessor's cached entity hash appears among the
            // materialized entities beneath the result.
            if (lastMaterializedUnit != null && lastMaterializedUnit.getCachedEntity() != null) {
                final String hash = lastMaterializedUnit.getCachedEntity().getHash();
                final boolean fullfillsUsableEntity = hashToEntityMap.containsKey(hash);
                if (fullfillsUsableEntity) {
                    final boolean previousIsSelected = newResultNodes.contains(lastMaterializedUnit);
                    final boolean hasSeparateAnalysisEntity = lastMaterializedUnit.hasSeparateAnalysisEntity();
                    final MaterializedEntity newAnalysisEntity = updateEntityFromInputs(currAnalysisEntity, inputs);
                    final Entity nonMaterializedAnalysisEntity = newAnalysisEntity.getPrevious();
                    final LogicalModel analysisModel = new LogicalModel(nonMaterializedAnalysisEntity);
                    if (previousIsSelected || hasSeparateAnalysisEntity) {
                        //create a new node as the analysis model and cached data might not match
                        //this can happen if the analysis entity is higher up in the tree and we had no inputs.
                        //An equivalent use case is if the last unit already had a different analysis entity
                        return createNewNodeInfoForNewUnit(analysisModel, lastMaterializedUnit.getCachedEntity(),
                                curr, inputs, true);
                    }
                    //Modify the previous node to indicate it is a result node to update and add it to the list of result
                    //nodes
                    lastMaterializedUnit.setLogicalModel(analysisModel);
                    // The predecessor takes over the result's node hash and output endpoint.
                    // Returning the input's info unchanged means no new unit is added.
                    lastMaterializedUnit.setHash(curr.getNodeHash());
                    lastMaterializedUnit.setOutputEndpoint(curr.getOutputEndpoint());
                    newResultNodes.add(lastMaterializedUnit);
                    return currInput.getValue();
                }
            }

            // Otherwise try to revive one of the units removed upstream. Null means none of them
            // matched an allowable hash.
            OptimizerNodeInfo retVal = reuseRemovedExecutionUnit(curr, inputs, currAnalysisEntity, hashToEntityMap.keySet(),
                    currInput.getValue().removedExecutionUnits);
            if (retVal == null) {
                retVal = createNewCacheUnit(curr, inputs, currAnalysisEntity);
            }
            return retVal;
        } else {
            //If input is empty or there is no materializations, it's the same thing as creating a new cacheable unit
            final MaterializedEntity newEntity = updateEntityFromInputs(currAnalysisEntity, inputs);
            final LogicalModel analysisModel = newEntity == currAnalysisEntity ?
                                               curr.getAnalysisModel() : new LogicalModel(newEntity);
            return createNewNodeInfoForNewUnit(analysisModel, newEntity, curr, inputs, true);
        }
    }

    private OptimizerNodeInfo createNewCacheUnit(final ExecutionUnit curr,
            final Map<ExecutionUnit, OptimizerNodeInfo> inputs,
            final MaterializedEntity currAnalysisEntity) {
        final MaterializedEntity newEntity = updateEntityFromInputs(currAnalysisEntity, inputs);
        final LogicalModel analysisModel = newEntity == currAnalysisEntity ?
                                                 curr.getAnalysisModel() : new LogicalModel(newEntity);
        return createNewNodeInfoForNewUnit(analysisModel, newEntity, curr, inputs, true);
    }

    //This function tries to see if we can correctly remove this node
    private OptimizerNodeInfo reuseRemovedExecutionUnit(final ExecutionUnit curr,
            final Map<ExecutionUnit, OptimizerNodeInfo> inputs,
            final MaterializedEntity currAnalysisEntity,
            final Set<String> allowableNodeHashes,
            final List<ExecutionUnit> removedExecutionUnits) {
        final Map<String, Entity> initialReplacementMap = generateReplacementMap(inputs);
        // Null when there are no removed units or none has an allowable cache hash.
        final FixupNodes fixupNodes = fixupPreviousNodes(allowableNodeHashes, removedExecutionUnits, initialReplacementMap, cacheOperation);
        if (fixupNodes == null) {
           return null;
        }
        final Map<String, Entity> replaceMap = fixupNodes.getReplacementMap();
        // Only the analysis base's entry is applied here, not the inputs' full map.
        final MaterializedEntity newAnalysisEntity = updateEntityFromMap(currAnalysisEntity, replaceMap);
        final LogicalModel analysisModel = new LogicalModel(newAnalysisEntity.getPrevious());
        return createNewNodeInfoForNewUnit(analysisModel, fixupNodes.cacheEntity, curr, inputs, true);
    }

    /**
     * analysisBase is the last rewritten removed entity. cacheEntity is the first one whose cache
     * hash was allowable.
     */
    static class FixupNodes {
        final MaterializedEntity analysisBase;
        final MaterializedEntity cacheEntity;

        FixupNodes(final MaterializedEntity analysisBase, final MaterializedEntity cacheEntity) {
            this.analysisBase = analysisBase;
            this.cacheEntity = cacheEntity;
        }

        final Map<String, Entity> getReplacementMap() {
            return ImmutableMap.of(analysisBase.getHash(), getAnalysisReplacement());
        }

        /**
         * The base stays materialized only when it is the reused cache itself. Otherwise its
         * materialization is stripped.
         */
        final Entity getAnalysisReplacement() {
            return analysisBase == cacheEntity ? analysisBase : analysisBase.getPrevious();
        }
    }

    /**
     * Rewrites the removed chain so that one allowable unit is materialized again and the rest are
     * inlined. Example: removed [A, B, C] with only B allowable gives A and C stripped (unless
     * cached) and B kept, returning FixupNodes(C', B').
     */
    @Nullable
    static FixupNodes fixupPreviousNodes(final Set<String> allowableNodeHashes,
            final List<ExecutionUnit> removedExecutionUnits,
            final Map<String, Entity> initialReplacementMap,
            final CacheOperation cacheOperation) {
        MaterializedEntity usableMaterializedEntity = null;
        MaterializedEntity currMaterializedEntity = null;
        // Entries keyed by the removed units' own cache hashes are dropped, so those units are
        // rebuilt from their cached entities rather than swapped out wholesale.
        Map<String, Entity> replacementMap = initialReplacementMap.entrySet().stream()
                .filter(e -> removedExecutionUnits.stream().noneMatch(u -> u.getCacheHash()
                        .equals(e.getKey())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // Order matters. The map is replaced on each pass with only the latest unit's entry, so
        // each unit is rewritten against the one before it in the list.
        for (ExecutionUnit currRemovedUnit : removedExecutionUnits) {
            currMaterializedEntity = updateEntityFromMap(currRemovedUnit.getCachedEntity(), replacementMap);
            if (usableMaterializedEntity == null && allowableNodeHashes.contains(currRemovedUnit.getCacheHash())) {
                usableMaterializedEntity = currMaterializedEntity;
            }
            final ExecutionUnitProps executionUnitProps = determineProps(currRemovedUnit, cacheOperation);
            //we need to ensure that if the unit is cached in the database we don't strip it, even
            //if the node hash in the incoming execution unit tree matches, then we will have materialized
            //the cached entity.
            //a separate check ensures any subsequent caches take on this usable cache as the previous.
            Entity replacementEntity = usableMaterializedEntity != currMaterializedEntity && !executionUnitProps.isCached
                    ? currMaterializedEntity.getPrevious() : currMaterializedEntity;
            replacementMap = ImmutableMap.of(currMaterializedEntity.getHash(), replacementEntity);
        }
        //Once we've copied or reused these map items, we can do a single entity update to implement the
        //state changes
        return usableMaterializedEntity != null
                ? new FixupNodes(currMaterializedEntity, usableMaterializedEntity)
                : null;
    }

    private static MaterializedEntity updateEntityFromInputs(final MaterializedEntity materializedEntity,
            final Map<ExecutionUnit, OptimizerNodeInfo> inputs) {
        // No inputs means no replacements, and the same instance is returned.
        if (inputs.isEmpty()) {
            return materializedEntity;
        }
        Map<String, Entity> replacementMap = generateReplacementMap(inputs);
        return updateEntityFromMap(materializedEntity, replacementMap);
    }

    private static Map<String, Entity> generateReplacementMap(final Map<ExecutionUnit, OptimizerNodeInfo> inputs) {
        Map<String, Entity> replacementMap = new HashMap<>();
        for (OptimizerNodeInfo nodeInfo : inputs.values()) {
            // When two inputs share a key, the value from whichever input iterates last wins.
            replacementMap.putAll(nodeInfo.materializationReplacementMap);
        }
        return replacementMap;
    }

    private static MaterializedEntity updateEntityFromMap(final MaterializedEntity materializedEntity, final Map<String, Entity> replacementMap) {
        // Returns the same instance, which callers test by identity.
        if (replacementMap.isEmpty()) {
            return materializedEntity;
        }
        MaterializedEntityReplacer removeMaterializer = new MaterializedEntityReplacer(replacementMap);
        new EntityWalker();
        // If the entity itself is replaced, its replacement is used directly without walking the
        // tree.
        Entity newEntity = replacementMap.get(materializedEntity.getHash());
        if (newEntity == null) {
            newEntity = EntityWalker.walkEntity(materializedEntity, removeMaterializer);
        }
        if (!(newEntity instanceof MaterializedEntity)) {
            //We need to ensure we have our materialized entities even if the result trees were stripped
            newEntity = materializedEntity.toBuilder().setPrevious(newEntity).build();
        }
        return (MaterializedEntity) newEntity;
    }

    private OptimizerNodeInfo createNewNodeInfoForNewUnit(@Nonnull final LogicalModel modelToUse,
            @Nonnull final MaterializedEntity cachedEntity,
            @Nonnull final ExecutionUnit curr,
            @Nonnull final Map<ExecutionUnit, OptimizerNodeInfo> inputs,
            boolean addToResultNodes) {
        // The new unit is appended to each distinct predecessor next list.
        final ExecutionUnit newUnit = createExecUnitUpdateInputs(modelToUse, cachedEntity, curr, inputs);
        if (addToResultNodes) {
            newResultNodes.add(newUnit);
        }
        //unit's inputs are now modified so we can store a reference that future nodes can add their inputs to
        Map<String, Entity> replacementMap = generateReplacementMap(inputs);
        // A changed model is published under the cache hash so downstream units see the rewritten
        // entity.
        if (modelToUse != curr.getAnalysisModel()) {
            replacementMap.put(curr.getCacheHash(), modelToUse.getEntity());
        }
        final Map<String, MaterializedEntity> predecessorsCachedEntityMap = ImmutableMap.of(curr.getCacheHash(), cachedEntity);
        List<List<ExecutionUnit>> newListsOfNexts = new ArrayList<>();
        // Successors attach to the new unit's own next list.
        newListsOfNexts.add(newUnit.getNext());

        return new OptimizerNodeInfo(
                ImmutableList.of(newUnit),
                newListsOfNexts,
                replacementMap,
                predecessorsCachedEntityMap,
                ImmutableList.of());  //We don't remove anything here as we reused this unit.
    }

    private OptimizerNodeInfo createNewNodeInfoForRemovedUnit(
            ExecutionUnit curr,
            Map<String, Entity> replacementMap,
            @Nonnull final Map<ExecutionUnit, OptimizerNodeInfo> inputs,
            Map<String, MaterializedEntity> predecessorsCachedEntityMap) {
        final List<List<ExecutionUnit>> newListsOfNexts;
        final List<ExecutionUnit> newPredecessors;
        // A single input's lists are shared without copying. Later appends go into that input's
        // lists.
        if (inputs.size() == 1) {
            newListsOfNexts = inputs.values().iterator().next().predecessorsNextLists;
            newPredecessors =  inputs.values().iterator().next().predecessors;
        } else {
            newListsOfNexts = new ArrayList<>();
            newPredecessors = new ArrayList<>();
            for (OptimizerNodeInfo nodeInfo: inputs.values()) {
                newListsOfNexts.addAll(nodeInfo.predecessorsNextLists);
                newPredecessors.addAll(nodeInfo.predecessors);
            }

        }
        List<ExecutionUnit> removedList = calculateRemovedUnits(inputs, curr);
        return new OptimizerNodeInfo(
                newPredecessors,
                newListsOfNexts,
                replacementMap,
                predecessorsCachedEntityMap,
                removedList);
    }

    /**
     * Ordered upstream first, with newUnit last. With more than one input, the inputs' lists are
     * dropped and only newUnit is listed. Requires at least one input.
     */
    private List<ExecutionUnit> calculateRemovedUnits(@Nonnull final Map<ExecutionUnit, OptimizerNodeInfo> inputs,
            @Nonnull final ExecutionUnit newUnit) {
        OptimizerNodeInfo inputInfo = inputs.values().iterator().next();
        List<ExecutionUnit> removedList = new ArrayList<>(inputInfo.removedExecutionUnits.size() + 1);
        if (inputs.size() == 1) {
            removedList.addAll(inputInfo.removedExecutionUnits);
        }
        removedList.add(newUnit);
        return removedList;
    }

    private  ExecutionUnit createExecUnitUpdateInputs(@Nonnull final LogicalModel modelToUse,
            @Nonnull final MaterializedEntity cachedEntity,
            @Nonnull final ExecutionUnit curr,
            @Nonnull final Map<ExecutionUnit, OptimizerNodeInfo> inputs) {

        // The input count starts at zero and is incremented once per distinct next list below.
        ExecutionUnit retVal = new ExecutionUnit(curr.getNodeHash(),
                curr.getOutputEndpoint(),
                modelToUse,
                0,
                cachedEntity);
        //Create sets of node lists as you can have things like joins that can be easily reached by multiple paths.
        IdentityHashSet<List<ExecutionUnit>> nextLists = new IdentityHashSet();
        for (OptimizerNodeInfo optimizerNodeInfo : inputs.values()) {
            for (List<ExecutionUnit> prevNodesNextList : optimizerNodeInfo.predecessorsNextLists) {
                // Identity, not equals: two distinct lists that compare equal (for example, both
                // empty) must each receive the unit, while the same list reached via two inputs is
                // counted once.
                if (nextLists.add(prevNodesNextList)) {
                    retVal.addNumInputs();
                    prevNodesNextList.add(retVal);
                }

            }
        }
        return retVal;
    }


    /**
     * Classifies a unit by its analysis entity's previous and by a cache lookup keyed by node hash
     * and database name.
     */
    public static ExecutionUnitProps determineProps(ExecutionUnit executionUnit,
            CacheOperation cacheOperation) {
        final MaterializedEntity entity = (MaterializedEntity) executionUnit.getAnalysisModel().getEntity();
        CacheRequest cacheRequest = new CacheRequest(executionUnit.getNodeHash(), cacheOperation.getDbName());
        CacheEntryImmutable cacheEntryImmutable = cacheOperation.getCachedResult(cacheRequest);
        boolean isInput = (entity.getPrevious() instanceof PhysicalEntity)
                && !(entity.getPrevious() instanceof MaterializedPhysicalEntity);
        // a node/entity is considered Input when:
        // - underlying Entity is marked InputNode
        // - underlying Entity a termination of the query and that that the underlying node is not one of our input
        //  nodes or non-materializable  nodes
        if (!isInput && entity.getPrevious() instanceof CalculatedEntity) {
            CalculatedEntity inputEntityWrapper = (CalculatedEntity) entity.getPrevious();
            isInput = inputEntityWrapper.getGeneratedByInputNode()
                    && !MaterializationHelpers.isNonMaterializableEntity(entity.getPrevious())
                    && !(inputEntityWrapper.getUnderlyingEntity() instanceof MaterializedEntity);
        }
        // A fill in progress counts as cached, the same as a full entry.
        boolean isCached = cacheEntryImmutable != null &&
                (cacheEntryImmutable.isFull() || cacheEntryImmutable.isBeingFilled());
        //External scripts have no inputs of their own, so they should never be rooted beyond
        //this point.
        boolean isExternalScript = entity.getPrevious() instanceof ExternalEntity
                && !(entity.getPrevious() instanceof MaterializedPhysicalEntity);
        // Materialized physical entities are excluded from the external-script and
        // entity-generating checks.
        boolean isEntityGeneratingEntity = entity.getPrevious() instanceof EntityGeneratingEntity
                && !(entity.getPrevious() instanceof MaterializedPhysicalEntity);
        return new ExecutionUnitProps(isInput, isCached, isExternalScript, isEntityGeneratingEntity);
    }


    private static final class ExecutionUnitProps {
        final boolean isInput;
        final boolean isCached;
        final boolean isExternalScript;
        final boolean isEntityGeneratingEntity;

        public ExecutionUnitProps(final boolean isInput,
                final boolean isCached,
                final boolean isExternalScript,
                final boolean isEntityGeneratingEntity) {
            this.isInput = isInput;
            this.isCached = isCached;
            this.isExternalScript = isExternalScript;
            this.isEntityGeneratingEntity = isEntityGeneratingEntity;
        }
    }

    /**
     * Live set that later run calls keep adding to.
     */
    public Set<ExecutionUnit> getNewResultNodes() {
        return newResultNodes;
    }

    public Set<String> getNodesRemoved() {
        return nodesRemoved;
    }
}
