/*
 * Builds a graph of execution units from a tree of precompiled nodes. A flow iterator calls run
 * once per node, passing the PlanConstructionInfo of its inputs, and this class picks one of three
 * paths by compiler type: ordinary nodes, containers and supernodes. Containers and supernodes are
 * compiled by a child PlanConstructor, which shares the root unit, semantics, run filters and
 * session. Its per-node outputs in outputInfoMap are then mapped to the parent's output
 * namespaces. Each new unit is appended to the next list of every parent unit. Units chosen as
 * results, either those of target nodes or otherwise those of output nodes, collect in
 * getResultUnits.
 */
package com.vallalor.loom.lang.backend;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.FlowIterator;
import com.vallalor.loom.lang.NodeIteree;
import com.vallalor.loom.lang.SuperNodeIterator;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.frontend.ContainerFrontendResults;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operations.ContainerCompiler;
import com.vallalor.loom.lang.operations.SuperNodeCompiler;
import com.vallalor.loom.runtime.MaterializationHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * As a NodeIteree, its run and minimumRequiredInputsToRun are driven by FlowIterator or
 * SuperNodeIterator.
 */
public class PlanConstructor implements NodeIteree<PlanConstructionInfo> {
  /**
   * Parent of every node with no inputs, and handed unchanged to each child constructor, so every
   * nesting level hangs off the same root.
   */
  private final ExecutionUnit initialExecutionUnit;

  /**
   * Membership is by reference, not equals; units from child constructors are merged in after
   * their iteration finishes.
   */
  final Set<ExecutionUnit> getResultUnits =
      Collections.newSetFromMap(new IdentityHashMap<ExecutionUnit, Boolean>());
  private final SemanticsTransform semantics;
  private final Map<String, FrontendResults<?>> frontendResultsMap;
  private final CacheOperation cacheOperation;
  /**
   * Maps node id to that node's output namespace infos; filled by run and read by the enclosing
   * constructor through innerNsToOuterOutputNs.
   */
  private final Map<String, Map<String, PlanConstructionInfo>> outputInfoMap = new HashMap<>();
  /**
   * May be null. When null or empty, result units come from OutputNode nodes instead of targets.
   */
  private final Set<NodePath> nodesToRunTo;
  private final NodesToRun nodesToRun;
  private final FlowEditSession flowEditSession;

  ExecutionUnit rootExecutionUnit() {
    return initialExecutionUnit;
  }

  /**
   * Only cacheOperation is null-checked; the other arguments are stored as given.
   */
  PlanConstructor(SemanticsTransform semantics,
                  Map<String, FrontendResults<?>> frontendResultsMap,
                  Set<NodePath> nodesToRunTo,
                  NodesToRun nodesToRun,
                  CacheOperation cacheOperation,
                  FlowEditSession flowEditSession,
                  ExecutionUnit initialExecutionUnit) {
    Preconditions.checkNotNull(cacheOperation);
    this.semantics = semantics;
    this.frontendResultsMap = frontendResultsMap;
    this.nodesToRunTo = nodesToRunTo;
    this.nodesToRun = nodesToRun;
    this.cacheOperation = cacheOperation;
    this.flowEditSession = flowEditSession;
    this.initialExecutionUnit = initialExecutionUnit;
  }

  @Override
  public Map<String, PlanConstructionInfo> run(PrecompiledNode curr,
                                           Map<String, PlanConstructionInfo> inputs)
      throws LoomException {
    if (!nodesToRun.shouldRun(curr.getNodePath())) {
      return null;
    }

    FrontendResults frontendResults = frontendResultsMap.get(curr.getId());

    // A lazy view that maps each input entry to its logical model without copying the map.
    Map<String, LogicalModel> inputModels = Maps.transformEntries(inputs,
        (key, entry) -> entry.logicalModel);

    LogicalModelNamespace inputNs = new LogicalModelNamespace(inputModels);
    Map<String, PlanConstructionInfo> retVal ;
    if (curr.getNodeCompiler() instanceof ContainerCompiler) {
      retVal = compileContainerNode(inputs, curr, frontendResults);
    } else if (curr.getNodeCompiler() instanceof SuperNodeCompiler){
      retVal = compileSuperNode(inputs, curr);
    } else {
      retVal = compileNonContainerNode(inputs, curr, inputNs, frontendResults);
    }
    // Stored under the node id so that an enclosing constructor can map these inner outputs to its
    // own namespaces.
    outputInfoMap.put(curr.getId(), retVal);
    return retVal;
  }

  /**
   * Keeps only the input nodes that nodesToRun reports as to-run, testing each path alone in a
   * one-element set; with RunAllNodes every input is kept.
   */
  @Override
  public List<PrecompiledNode> minimumRequiredInputsToRun(PrecompiledNode node) {
    return node.getInputNodes().values().stream().filter(
       value -> {
         Set<NodePath> currNodePathSet = new HashSet<>();
         currNodePathSet.add(value.getNodePath());
         return nodesToRun.containsNodeToRun(currNodePathSet);
       }
    ).collect(Collectors.toList());
  }

  /**
   * Expects exactly one input, named "Default". The entity is wrapped in a CalculatedEntity so the
   * container's semantics act on a fresh model.
   */
  private Map<String, PlanConstructionInfo> compileEmptyContainerNode(
      Map<String, PlanConstructionInfo> inputs,
      Set<ExecutionUnit> incomingExecutionUnits,
      PrecompiledNode curr) {
    // Looks weird, we get input model and create a new 'passthrough' model, but its
    // basically an empty container (i.e. inputs match outputs)
    assert inputs.size() == 1 & inputs.keySet().contains("Default");
    String namespace = "Default";
    LogicalModel model = inputs.get("Default").logicalModel;
    Entity useEntity = CalculatedEntity.builder(model.getEntity()).build();
    LogicalModel newLogicalModel = semantics.applySemantics(
        "Default", new LogicalModel(useEntity), curr,
      flowEditSession);
    Entity entity = newLogicalModel.getEntity();
    PlanConstructionInfo emptyPlanConstructionInfo;
    // A new unit is made only when the result is not the input model instance and shouldExecute
    // accepts its entity; otherwise the output keeps the incoming units as parents, so later units
    // attach to them directly.
    if (newLogicalModel != model && shouldExecute(entity, curr.getNodePath())) {
      ExecutionUnit executionUnit = processNewExecutionUnit(curr, namespace,
          newLogicalModel, incomingExecutionUnits);
      emptyPlanConstructionInfo = new PlanConstructionInfo(newLogicalModel,
          Sets.newHashSet(executionUnit));
    } else {
      emptyPlanConstructionInfo = new PlanConstructionInfo(newLogicalModel,
          incomingExecutionUnits);
    }
    return ImmutableMap.of("Default", emptyPlanConstructionInfo);
  }

  /**
   * Rewrites the results map in place. A new model is detected by reference, so semantics that
   * return the same instance leave the entry untouched. New units depend on the entry's own
   * parents, and non-executing changed entries keep those parents.
   */
  private void applySemanticsToResults(PrecompiledNode curr,
                                       Set<ExecutionUnit> incomingExecutionUnits,
                                       Map<String, PlanConstructionInfo> results) {
    // Uses Entry.setValue, so the results map given here must be mutable.
    for (Map.Entry<String, PlanConstructionInfo> entry : results.entrySet()) {
      LogicalModel originalModel = entry.getValue().logicalModel;
      // results that are already a MaterializedEntity are left unchanged
      if (!(originalModel.getEntity() instanceof MaterializedEntity)) {
        LogicalModel newModel = semantics.applySemantics(entry.getKey(), originalModel,
            curr, flowEditSession);
        if (newModel != originalModel) {
          if (shouldExecute(newModel.getEntity(), curr.getNodePath())) {
            ExecutionUnit executionUnit = processNewExecutionUnit(curr, entry.getKey(), newModel,
                entry.getValue().parentExecutionLists);
            entry.setValue(new PlanConstructionInfo(newModel, Sets.newHashSet(executionUnit)));
          } else {
            entry.setValue(new PlanConstructionInfo(newModel, entry.getValue().parentExecutionLists));
          }
        }
      }
    }
  }

  /**
   * Compiles the container body in a child PlanConstructor over the nested node map, then maps its
   * outputs to this container's namespaces. It applies the container's own semantics and finally
   * adopts the child's result units.
   */
  private Map<String, PlanConstructionInfo> compileContainerNode
      (Map<String, PlanConstructionInfo> inputs, PrecompiledNode curr,
       FrontendResults frontendResults) throws LoomException {
    Set<ExecutionUnit> incomingExecutionUnits = determineIncomingExecutionUnits(inputs);

    ContainerCompiler compiler = (ContainerCompiler) curr.getNodeCompiler();
    // An empty container skips nested iteration and acts as a passthrough of its single input.
    if (compiler.isEmpty(curr.getOriginalNode())) { // empty container
      return compileEmptyContainerNode(inputs, incomingExecutionUnits, curr);
    }
    ContainerCompiler containerCompiler = (ContainerCompiler) curr.getNodeCompiler();
    BackendCompiler.BackEndCompilerParams compilerParams =
        containerCompiler.generateCompilerParams(frontendResults);
    Container container = (Container) curr.getOriginalNode();
    Map<PrecompiledNode, ?> initialState =
        FlowIterator.createInitialState(inputs, container.getNamespacesToInput(),
            compilerParams.nodeMap);
    // The child gets the nested frontendResultsMap because run looks up frontend results by id at
    // its own level.
    PlanConstructor planConstructor = new PlanConstructor(semantics,
        compilerParams.frontendResultsMap, nodesToRunTo, nodesToRun, cacheOperation,
        flowEditSession, rootExecutionUnit());
    FlowIterator.iteratePartialOrdering(compilerParams.startNodes, compilerParams.nodeMap,
        planConstructor, initialState);
    Map<String, PlanConstructionInfo> retVal = containerCompiler.innerNsToOuterOutputNs(frontendResults,
        planConstructor.outputInfoMap);
    applySemanticsToResults(curr, incomingExecutionUnits, retVal);
    // Units made by applySemanticsToResults were already registered by processNewExecutionUnit, so
    // only the child's units remain to be merged here.
    getResultUnits.addAll(planConstructor.getResultUnits);
    return retVal;
  }

  /**
   * Same steps as compileContainerNode, but it uses the supernode's altered frontend results and
   * SuperNodeIterator. It also chooses result units differently when the supernode is itself a
   * target.
   */
  private Map<String, PlanConstructionInfo> compileSuperNode(
      Map<String, PlanConstructionInfo> inputs,
      PrecompiledNode curr) throws LoomException {
    Set<ExecutionUnit> incomingExecutionUnits = determineIncomingExecutionUnits(inputs);
    SuperNodeCompiler compiler = (SuperNodeCompiler)curr.getNodeCompiler();
    if (compiler.isEmpty(curr.getOriginalNode())) { // empty container
      return compileEmptyContainerNode(inputs, incomingExecutionUnits, curr);
    }
    ContainerFrontendResults alteredExecutionFrontendResults = compiler.getAlteredExecutionFrontendResults();
    BackendCompiler.BackEndCompilerParams compilerParams = compiler.generateCompilerParams(alteredExecutionFrontendResults);
    Map<PrecompiledNode, ?> initialState = SuperNodeIterator.createInitialState(curr, inputs, compilerParams.nodeMap);
    PlanConstructor planConstructor = new PlanConstructor(semantics, compilerParams.frontendResultsMap,
        nodesToRunTo, nodesToRun, cacheOperation, flowEditSession, rootExecutionUnit());
    SuperNodeIterator.iterate(curr, compilerParams.nodeMap, planConstructor, initialState);
    Map<String, PlanConstructionInfo> retVal = compiler.innerNsToOuterOutputNs(
        alteredExecutionFrontendResults, planConstructor.outputInfoMap);
    applySemanticsToResults(curr, incomingExecutionUnits, retVal);
    // When the supernode itself is a node to run to, its output execution units are used
    // as the results instead of those collected from its inner nodes
    if (nodesToRunTo != null && nodesToRunTo.size() > 0 && nodesToRunTo.contains(curr.getNodePath())) {
      getResultUnits.addAll(retVal.values().stream()
          .flatMap(p -> p.parentExecutionLists.stream()).collect(Collectors.toList()));
    } else {
      getResultUnits.addAll(planConstructor.getResultUnits);
    }
    return retVal;
  }

  /**
   * MaterializedEntity always executes, a PhysicalEntity executes only at a target node, and any
   * other entity never executes here.
   */
  private boolean shouldExecute(@Nonnull Entity entity, @Nonnull NodePath nodePath) {
    if (entity instanceof MaterializedEntity) {
      return true;
    } else if (entity instanceof PhysicalEntity) {
      return nodesToRunTo != null && nodesToRunTo.contains(nodePath);
    }
    return false;
  }

  /**
   * An extract is needed whenever the entity has an underlying materialized extract entity.
   */
  private boolean shouldExecuteInputExtract(@Nonnull Entity entity) {
    return MaterializationHelpers.getUnderlyingMaterializedExtractEntity(entity) != null;
  }

  /**
   * Returns null unless there is a materialized extract entity whose previous entity yields a
   * physical entity to extract. The resulting unit is keyed by the extract entity's hash rather
   * than the node hash, and its only parents are the incoming units.
   */
  private PlanConstructionInfo getInfoForInputExtractExecutionUnit(Entity entity,
                                                                   PrecompiledNode curr,
                                                                   Set<ExecutionUnit>
                                                                       incomingExecutionUnits,
                                                                   String namespace) {
    MaterializedEntity materializedExtractEntity =
        MaterializationHelpers.getUnderlyingMaterializedExtractEntity(entity);
    if (materializedExtractEntity != null) {
      PhysicalEntity entityToExtract =
          MaterializationHelpers.getPhysicalEntityForExtract(materializedExtractEntity.getPrevious());
      if (entityToExtract != null) {
        LogicalModel extractModel = new LogicalModel(materializedExtractEntity);
        ExecutionUnit extractExecutionUnit = processNewExtractExecutionUnit(curr,
            namespace, materializedExtractEntity.getHash(), extractModel, incomingExecutionUnits);
        return new PlanConstructionInfo(extractModel,
            Sets.newHashSet(extractExecutionUnit));
      }
    }
    return null;
  }

  /**
   * Backend-compiles the node into output namespaces. For each namespace it applies semantics, may
   * add an extract unit as an extra namespace, and then creates a unit or passes the parents
   * through.
   */
  private Map<String, PlanConstructionInfo> compileNonContainerNode
      (Map<String, PlanConstructionInfo> inputs, PrecompiledNode curr,
       LogicalModelNamespace inputNs, FrontendResults frontendResults) throws LoomException {
    LogicalModelNamespace outputNs = curr.getNodeCompiler().
        backendCompile(inputNs, frontendResults, flowEditSession);

    Set<ExecutionUnit> incomingExecutionUnits = determineIncomingExecutionUnits(inputs);
    Map<String, PlanConstructionInfo> retVal = new HashMap<>();

    for (Map.Entry<String, LogicalModel> nsToLogicalModel : outputNs.logicalModels.entrySet()) {
      String namespace = nsToLogicalModel.getKey();
      Set<ExecutionUnit> namespaceIncomingUnits = incomingExecutionUnits;

      LogicalModel newLogicalModel = semantics.applySemantics(namespace,
          nsToLogicalModel.getValue(), curr, flowEditSession);

      Entity entity = newLogicalModel.getEntity();
      // The extract gets its own output namespace, for example "Extract-Default" for "Default".
      // The reassignment below applies only to the namespace handled in this iteration.
      if (shouldExecuteInputExtract(entity)) {
        String extractNamespace = "Extract-" + namespace;
        PlanConstructionInfo info = getInfoForInputExtractExecutionUnit(entity, curr,
            incomingExecutionUnits, extractNamespace);
        // Assumes getInfoForInputExtractExecutionUnit succeeds whenever shouldExecuteInputExtract
        // returned true.
        assert info != null;
        retVal.put(extractNamespace, info);
        // Later execution units for this namespace run after the extract unit.
        namespaceIncomingUnits = info.parentExecutionLists;
      }

      if (shouldExecute(entity, curr.getNodePath())) {
        ExecutionUnit executionUnit = processNewExecutionUnit(curr, namespace,
            newLogicalModel, namespaceIncomingUnits);
        retVal.put(namespace,
            new PlanConstructionInfo(newLogicalModel, Sets.newHashSet(executionUnit)));
      } else {
        // A non-executing namespace creates no unit and forwards its parents, so downstream nodes
        // depend on the same units this node would have.
        retVal.put(namespace, new PlanConstructionInfo(newLogicalModel, namespaceIncomingUnits));
      }
    }
    return retVal;
  }

  /**
   * With no inputs the parent is the root unit. With one input its parent set is returned as the
   * same instance. With several inputs the sets are unioned, for example {u1} and {u1, u2} give
   * {u1, u2}.
   */
  private Set<ExecutionUnit> determineIncomingExecutionUnits(Map<String, PlanConstructionInfo> inputs) {
    Set<ExecutionUnit> incomingExecutionUnits;
    if (inputs.size() == 0) {
      incomingExecutionUnits = ImmutableSet.of(initialExecutionUnit);
    } else if (inputs.size() == 1) {
      incomingExecutionUnits = inputs.values().iterator().next().parentExecutionLists;
    } else {
      ImmutableSet.Builder builder = ImmutableSet.builder();
      for (PlanConstructionInfo planConstructionInfo : inputs.values()) {
        builder.addAll(planConstructionInfo.parentExecutionLists);
      }
      incomingExecutionUnits = builder.build();
    }
    return incomingExecutionUnits;
  }

  /**
   * Creates a unit for one output namespace of a node, links it after all its parents, and
   * registers it as a result when it qualifies.
   */
  private ExecutionUnit processNewExecutionUnit(PrecompiledNode precompiledNode,
                                                String outputNamespace,
                                                LogicalModel logicalModel,
                                                Set<ExecutionUnit> incomingExecutionUnits) {
    OutputEndpoint endpoint = OutputEndpoint.of(precompiledNode.getId(), outputNamespace);
    // The unit carries the node hash and, as its last argument, the number of parent units.
    ExecutionUnit executionUnit = new ExecutionUnit(precompiledNode.getHash(),
        endpoint, logicalModel, incomingExecutionUnits.size());
    for (ExecutionUnit incomingExecutionUnit : incomingExecutionUnits) {
      // Forward edge: each parent lists this unit among its successors.
      incomingExecutionUnit.getNext().add(executionUnit);
    }
    // With targets set, only units of target nodes become results. For example, with targets {A},
    // a unit of an OutputNode B is not a result; with no targets it would be.
    if (nodesToRunTo != null && nodesToRunTo.size() > 0) {
      if (nodesToRunTo.contains(precompiledNode.getNodePath())) {
        getResultUnits.add(executionUnit);
      }
    } else if (precompiledNode.getOriginalNode() instanceof OutputNode) {
      getResultUnits.add(executionUnit);
    }
    return executionUnit;
  }

  /**
   * Like processNewExecutionUnit but takes an explicit hash and never registers the unit as a
   * result.
   */
  private ExecutionUnit processNewExtractExecutionUnit(PrecompiledNode precompiledNode,
                                                String outputNamespace, String hash,
                                                LogicalModel logicalModel,
                                                Set<ExecutionUnit> incomingExecutionUnits) {
    OutputEndpoint endpoint = OutputEndpoint.of(precompiledNode.getId(), outputNamespace);
    ExecutionUnit executionUnit = new ExecutionUnit(hash,
        endpoint, logicalModel, incomingExecutionUnits.size());
    for (ExecutionUnit incomingExecutionUnit : incomingExecutionUnits) {
      incomingExecutionUnit.getNext().add(executionUnit);
    }
    return executionUnit;
  }
}
