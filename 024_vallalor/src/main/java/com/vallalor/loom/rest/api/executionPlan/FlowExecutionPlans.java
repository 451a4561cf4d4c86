/*
 * Flattens an optimized and an unoptimized execution plan into index-linked lists for JSON: entity
 * summaries and unit summaries, each with a parallel list of predecessor indices, plus a root
 * index and result-unit indices per plan. Creator's constructor does all the work. It walks both
 * plans through shared lookup maps, so an entity or unit met in both is summarized once and both
 * plans point at one index. Units are walked from the root along getNext, and each unit's entities
 * are walked through their inputs.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A data type for serializing an old execution plan and a new execution plan. Allows us to
 * maintain reference-equality between nodes that appear in the two plans.
 */
public class FlowExecutionPlans {

  @JsonProperty public List<EntitySummary> entities;

  /**
   * Entry i lists the entities that entity i reads from; each such index is below i because inputs
   * are added first.
   */
  @JsonProperty public List<List<Integer>> entityPredecessors;
  @JsonProperty public List<ExecutionUnitSummary> executionUnits;
  /**
   * Entry i lists the units whose getNext reaches unit i, in walk order.
   */
  @JsonProperty public List<List<Integer>> executionUnitPredecessors;
  @JsonProperty public ExecutionPlanSummary executionPlan;
  @JsonProperty public ExecutionPlanSummary unoptimizedExecutionPlan;

  /**
   * The lists below are the same objects the result holds, so the result reflects them directly
   * rather than through a copy.
   */
  public static class Creator {
    private List<EntitySummary> entitySummaries = new ArrayList<>();
    private List<List<Integer>> entityPredecessors = new ArrayList<>();
    /**
     * Keyed by equals and hashCode, this remembers each walked entity's index so shared inputs are
     * summarized once.
     */
    private Map<Entity, Integer> entityToIndexMap = new HashMap<>();
    private List<ExecutionUnitSummary> unitSummaries = new ArrayList<>();
    private List<List<Integer>> unitPredecessors = new ArrayList<>();
    private Map<ExecutionUnit, Integer> unitToIndexMap = new HashMap<>();
    private FlowExecutionPlans plans = new FlowExecutionPlans();

    public Creator(ExecutionPlan executionPlan, ExecutionPlan unoptimizedExecutionPlan) {
      // The unoptimized plan is walked first, so its units take the lowest indices and the
      // optimized plan reuses them.
      plans.unoptimizedExecutionPlan = createExecutionPlanSummary(unoptimizedExecutionPlan);
      plans.executionPlan = createExecutionPlanSummary(executionPlan);
      this.plans.entities = this.entitySummaries;
      this.plans.entityPredecessors = this.entityPredecessors;
      this.plans.executionUnits = this.unitSummaries;
      this.plans.executionUnitPredecessors = this.unitPredecessors;
    }

    /**
     * The first matching instanceof wins, so a subtype of another listed type must be tested
     * before it; physical entities and unlisted types have no inputs.
     */
    List<Entity> getEntityPredecessors(Entity entity) {
      if (entity instanceof CalculatedEntity) {
        CalculatedEntity calculatedEntity = (CalculatedEntity) entity;
        return ImmutableList.of(calculatedEntity.getUnderlyingEntity());
      } else if (entity instanceof UnpivotEntity) {
        UnpivotEntity unpivotEntity = (UnpivotEntity) entity;
        return ImmutableList.of(unpivotEntity.getUnderlyingEntity());
      } else if (entity instanceof PivotEntity) {
        PivotEntity pivotEntity = (PivotEntity) entity;
        return ImmutableList.of(pivotEntity.getUnderlyingEntity());
      } else if (entity instanceof JoinedEntity) {
        JoinedEntity joinedEntity = (JoinedEntity) entity;
        ArrayList<Entity> predecessors = new ArrayList<Entity>();
        // Base first, then each join's right-hand side in order: base A joined to B, then C, gives
        // [A, B, C].
        predecessors.add(joinedEntity.getBaseEntity());
        predecessors.addAll(
            joinedEntity
                .getJoins()
                .stream()
                .map(j -> j.getRelationship().getRhs())
                .collect(Collectors.toList()));
        return ImmutableList.copyOf(predecessors);
      } else if (entity instanceof MaterializedEntity) {
        MaterializedEntity materializedEntity = (MaterializedEntity) entity;
        return ImmutableList.of(materializedEntity.getPrevious());
      } else if (entity instanceof RemapEntity) {
        RemapEntity remapEntity = (RemapEntity) entity;
        return ImmutableList.of(remapEntity.getInputEntity());
      } else if (entity instanceof PhysicalEntity) {
        return ImmutableList.of();
      } else if (entity instanceof UnionEntity) {
        UnionEntity unionEntity = (UnionEntity) entity;
        return unionEntity.getInputEntities();
      } else if (entity instanceof ExternalEntity) {
        ExternalEntity externalEntity = (ExternalEntity) entity;
        return ImmutableList.of(externalEntity.getInputEntity());
      } else if (entity instanceof EntityGeneratingEntity) {
        EntityGeneratingEntity entityGeneratingEntity = (EntityGeneratingEntity) entity;
        return ImmutableList.of(entityGeneratingEntity.getInputEntity());
      } else {
        return ImmutableList.of();
      }
    }

    /**
     * Uses the same instanceof order as getEntityPredecessors; a type with no branch yields null,
     * which walkEntity still stores so the parallel lists stay aligned.
     */
    EntitySummary createEntitySummary(Entity entity) {
      EntitySummary es;
      if (entity instanceof CalculatedEntity) {
        es = new CalculatedEntitySummary((CalculatedEntity) entity);
      } else if (entity instanceof UnpivotEntity) {
        es = new UnpivotEntitySummary((UnpivotEntity) entity);
      } else if (entity instanceof PivotEntity) {
        es = new PivotEntitySummary((PivotEntity) entity);
      } else if (entity instanceof JoinedEntity) {
        es = new JoinedEntitySummary((JoinedEntity) entity);
      } else if (entity instanceof MaterializedEntity) {
        es = new MaterializedEntitySummary((MaterializedEntity) entity);
      } else if (entity instanceof RemapEntity) {
        es = new RemapEntitySummary((RemapEntity) entity);
      } else if (entity instanceof PhysicalEntity) {
        es = new PhysicalEntitySummary((PhysicalEntity) entity);
      } else if (entity instanceof UnionEntity) {
        es = new UnionEntitySummary((UnionEntity) entity);
      } else if (entity instanceof ExternalEntity) {
        es = new ExternalEntitySummary((ExternalEntity) entity);
      } else {
        es = null;
      }
      return es;
    }

    /**
     * Works in post-order, so inputs get indices before the entity itself. For C reading B reading
     * physical A, A gets 0, B gets 1 and C gets 2, and entityPredecessors becomes [[], [0], [1]].
     * An entity that is already indexed just returns its index.
     */
    Integer walkEntity(Entity entity) {
      List<Entity> predecessors = getEntityPredecessors(entity);
      Integer index = this.entityToIndexMap.get(entity);
      if (index == null) {

        List<Integer> predecessorIndices =
            predecessors.stream().map(this::walkEntity).collect(Collectors.toList());
        EntitySummary summary = createEntitySummary(entity);

        // Both lists grow together, so index i names the same entity in each.
        entitySummaries.add(summary);
        entityPredecessors.add(predecessorIndices);
        assert entityPredecessors.size() == entitySummaries.size();

        index = entitySummaries.size() - 1;
        this.entityToIndexMap.put(entity, index);
      }
      return index;
    }

    /**
     * Walking these entities adds them and their inputs to the entity lists first; a unit lacking
     * either keeps null for that index.
     */
    ExecutionUnitSummary createExecutionUnitSummary(ExecutionUnit executionUnit) {
      Integer analysisEntityIndex = null;
      if (executionUnit.getAnalysisModel() != null) {
        Entity analysisEntity = executionUnit.getAnalysisModel().getEntity();
        analysisEntityIndex = walkEntity(analysisEntity);
      }
      Integer cachedEntityIndex = null;
      if (executionUnit.getCachedEntity() != null) {
        Entity cachedEntity = executionUnit.getCachedEntity();
        cachedEntityIndex = walkEntity(cachedEntity);
      }

      ExecutionUnitSummary summary =
          new ExecutionUnitSummary(
              executionUnit.getNodeHash(),
              executionUnit.getOutputEndpoint(),
              analysisEntityIndex,
              cachedEntityIndex);
      return summary;
    }

    /**
     * Works in pre-order: the unit is indexed before its next units, then its index is appended to
     * each next unit's predecessors. Root A with next [B, C], and B with next [C], gives A 0, B 1
     * and C 2, and C's predecessors are [1, 0] because C is first reached through B.
     */
    Integer walkExecutionUnit(ExecutionUnit executionUnit) {

      Integer index = this.unitToIndexMap.get(executionUnit);
      if (index == null) {

        ExecutionUnitSummary summary = createExecutionUnitSummary(executionUnit);
        unitSummaries.add(summary);
        unitPredecessors.add(new ArrayList<Integer>());
        assert unitPredecessors.size() == unitSummaries.size();

        index = unitSummaries.size() - 1;
        final Integer currentIndex = index;
        // The unit is registered before recursing, so meeting it again on another path returns
        // this index instead of summarizing it again.
        this.unitToIndexMap.put(executionUnit, index);

        executionUnit
            .getNext()
            .forEach(
                u -> {
                  final Integer nextIndex = walkExecutionUnit(u);
                  // nextIndex already has its predecessor list, either just added or from an
                  // earlier walk.
                  List<Integer> predecessors = unitPredecessors.get(nextIndex);

                  assert predecessors != null;
                  predecessors.add(currentIndex);
                });
      }
      return index;
    }

    /**
     * The root is walked first so every unit reachable through getNext is indexed; result units
     * are only looked up, and one not reached maps to null.
     */
    ExecutionPlanSummary createExecutionPlanSummary(ExecutionPlan executionPlan) {
      Integer rootUnit = walkExecutionUnit(executionPlan.getExecutionRoot());
      List<Integer> resultUnits =
          executionPlan
              .getResultUnits()
              .stream()
              .map(u -> this.unitToIndexMap.get(u))
              .collect(Collectors.toList());

      return new ExecutionPlanSummary(rootUnit, resultUnits);
    }

    /**
     * Returns the instance filled by the constructor, the same one on each call.
     */
    public FlowExecutionPlans create() {
      return this.plans;
    }
  }
}
