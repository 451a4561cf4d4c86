package com.vallalor.loom.lang.frontend;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.api.types.TypeRestrictions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds state across calls. refineInfo holds the pending refinements for the next run. seenFields
 * lives as long as this instance, so each field object is examined for refinement at most once.
 */
class TypeRefinementStage {

    /**
     * Keyed by object identity, so two FieldType instances that compare equal are tracked
     * separately.
     */
    IdentityHashMap<FieldType, RefinementInfo> refineInfo = new IdentityHashMap<>();

    Set<FieldType> seenFields = Collections.newSetFromMap(new IdentityHashMap<>());

    private static Logger logger = LoggerFactory.getLogger(TypeRefinementStage.class);

    /**
     * Runs the refinement stage: looks through the type environments for type refinements and, while any are found,
     * applies them and reruns the affected nodes.
     *
     * Return true if we found a type refinement and so we ran the context again. The context is left in the
     * done compilation stage.
     */
    public boolean refineTypes(Collection<String> nodes, FrontendContext context) throws LoomException {
        // Requires type environments to be built. Any later stage is also accepted.
        Preconditions.checkArgument(context.compilationStage.hasFinished(FrontendCompilationStage.typeEnvironmentsBuilt),
            "We can only refine types after the type environments have been built.");

        /*
         * Seed the type refinements first by adding all the refinements for a set of nodes. See it as our "start nodes"
         * on which to look for refinements.
         */
        addNodeRefinements(nodes, context);

        // Each round applies and clears the pending refinements, reruns the affected nodes, and
        // then scans only the changed nodes. The loop ends when a round adds nothing. Replacement
        // fields are marked seen, which keeps them from being queued again.
        boolean didThingsChange = false;

        // The stuff below is the iterative type refinement stage. Now that we have all our seed nodes we can
        // iteratively compile through the compiler in a few iterations. This will be until no more refinements
        // have been added.
        while (!refineInfo.isEmpty()) {
            didThingsChange = true;

            Set<String> changedNodeIds = run(context);
            // In case the refineTypes above added a new refinement
            addNodeRefinements(changedNodeIds, context);

            // Used for debugging, to see the refinements found
            logger.info("Need to refine->\n" + StringUtils.join(refineInfo.keySet(), "\n\t"));
        }

        // Set even when nothing was refined, so callers always leave this stage at done.
        context.compilationStage = FrontendCompilationStage.done;
        return didThingsChange;
    }

    void addNodeRefinements(final Collection<String> nodeIds, FrontendContext context) {
        // Local to this call, so an environment shared by several nodes is scanned once per call.
        Set<TypeEnvironment> seenTypeEnvs = Collections.newSetFromMap(new IdentityHashMap<>());
        for (String endNode : nodeIds) {
            // Every id must be in preCompiledNodeMap and have results; neither lookup is
            // null-checked.
            PrecompiledNode precompiledNode = context.preCompiledNodeMap.get(endNode);
            FrontendResults results = context.frontendResultsMap.get(precompiledNode.getId());
            if (results.outputTypes != null) {
                addTypeRefinements(results.outputTypes, seenTypeEnvs, context);
            }
            if (results.inputTypes != null) {
                addTypeRefinements(results.inputTypes, seenTypeEnvs, context);
            }
        }
    }

    public Set<String> run(FrontendContext context) throws LoomException {
        final List<NodePropertyError> errors = new ArrayList<>();
        Set<String> changedNodeIds = new HashSet<>();
        // This also empties refineInfo, so anything found afterwards belongs to the next round.
        IdentityHashMap<PrecompiledNode, PrecompiledNode> runMap = applyRefinements(context);

        // Build the used work queue/run queue. We need a LinkedList Deque so we're building off
        // that and the runMap is both the nodes we need to run as well as a quick inQueue check
        LinkedList<PrecompiledNode> nodesToReRun = Lists.newLinkedList(runMap.keySet());

        // Nodes are processed in FIFO order.
        while (!nodesToReRun.isEmpty()) {
            PrecompiledNode currNode = nodesToReRun.removeFirst();
            FrontendResults nodeResults = context.frontendResultsMap.get(currNode.originalNode.getId());
            // Leaves the queued set on removal, so the node can be queued again if an upstream
            // node changes later in this pass.
            runMap.remove(currNode);
            try {
                // The errors list is shared across nodes and cleared after each one, so errors are
                // attributed to the node that produced them.
                boolean changed = currNode.nodeCompiler.refineTypes(nodeResults, errors);

                if (!errors.isEmpty()) {
                    context.nodeErrors.putAll(currNode.getNodePath(), errors);
                    errors.clear();
                }

                if (changed) {
                    // Only a changed node queues its successors. The pass therefore ends once
                    // every queued node's refineTypes returns false.
                    changedNodeIds.add(currNode.originalNode.getId());
                    // Add nodes to our work queue that rely on results from this node.
                    for (NodeEdge edge : currNode.originalNode.getNextNodes()) {
                        PrecompiledNode dirtyNode = context.preCompiledNodeMap.get(edge.nextNodeId);
                        if (!runMap.containsKey(dirtyNode)) {
                            nodesToReRun.add(dirtyNode);
                            runMap.put(dirtyNode, dirtyNode);
                        }
                    }
                }
            } catch (LangUserException userException) {
                // A failing node is recorded and does not queue its successors.
                if (!errors.isEmpty()) {
                    context.nodeErrors.putAll(currNode.getNodePath(), errors);
                    errors.clear();
                }
                context.nodeErrors.put(currNode.getNodePath(), userException);
            }
        }

        // Returned so the caller can scan these nodes' environments for further refinements.
        return changedNodeIds;
    }

    /**
     * Checks if any type refinements are pending.
     *
     * @return  true if the refineInfo isn't empty.
     */
    public boolean hasTypeRefinements() {
        return !refineInfo.isEmpty();
    }

    /**
     * The case here is where the leftField is a super type of the rightField and its TypeRestrictions allow exactly
     * two types, both strictly containing INT and REAL.
     *
     * @param leftField   Item to be compared with the rightField
     * @param rightField  Item to be compared with the leftField
     * @return            Boolean indicator of if the left and right field pair represent a numeric super type
     */
    public boolean isNumericSuperType(FieldType leftField, FieldType rightField) {
        // Example: restrictions {INT, REAL} allow two types and strictly contain both INT and
        // REAL. A field that narrowed from {INT, REAL} to INT is therefore not refined back.
        if (leftField.isSuperType(rightField)
            && leftField.typeRestrictions.numPossibleTypes() == 2
            && leftField.typeRestrictions.isStrictSuperSetOf(TypeRestrictions.INT)
            && leftField.typeRestrictions.isStrictSuperSetOf(TypeRestrictions.REAL)) {
            return true;
        }
        return false;
    }

    /**
     * Adds a type refinement for the field type given when the following conditions are met:
     * 1. The fieldType has a predecessor.
     * 2. The fieldType has not been seen yet.
     * 3. The fieldType has a different type than its first predecessor, and that predecessor isn't a numeric
     *    super type of it.
     *
     * @param fieldType  The fieldType to be checked and potentially added to the refinement list.
     * @throws ConflictingExpressionType  If the field type can't be refined to the predecessor's restrictions.
     */
    private void addTypeRefinement(FieldType fieldType) throws ConflictingExpressionType {
        // A field without a predecessor is where the type originates, so there is nothing to
        // compare it with.
        if (fieldType.previousField == null || seenFields.contains(fieldType)) {
            return;
        }

        FieldType currField;
        // Walks to the root of the chain, marking every later field as seen. The root itself is
        // not added, but it has no predecessor and is skipped anyway.
        for (currField = fieldType; currField.previousField != null; currField = currField.previousField) {
            seenFields.add(currField);
        }
        // The comparison is always against the root, not the immediate predecessor.
        if (!fieldType.isSameType(currField) && !isNumericSuperType(currField, fieldType)) {
            // A field that is already narrower is used as it is. Otherwise the field is narrowed
            // to the root's restrictions, which throws ConflictingExpressionType when they are
            // incompatible.
            FieldType fieldTypeToUse = fieldType.isSubType(currField) ? fieldType : fieldType.refineType(currField.typeRestrictions);
            // The override is applied where the root was introduced, so the narrowed type flows
            // down from its origin.
            RefinementInfo refinementInfo = new RefinementInfo(fieldTypeToUse, currField.endpointIntroduced);
            refineInfo.put(fieldType, refinementInfo);
        }
    }


    /**
     * Looks through all of the typeEnvironments found inside typeNamespace and checks if they need any type refinements.
     * Conflicting types are added to the frontend context as errors.
     *
     * @param typeNamespace   TypeNamespace to be checked for refinements
     * @param seenTypeEnvs    Local copy of all the typeEnvironments that have already been checked for refinements
     * @param frontendContext The current state of the frontend
     */
    private void addTypeRefinements(
        TypeNamespace typeNamespace,
        Set<TypeEnvironment> seenTypeEnvs,
        FrontendContext frontendContext
    ) {
        LinkedList<TypeEnvironment> environmentsToCheck = new LinkedList<>();
        environmentsToCheck.addAll(typeNamespace.typeEnvironments.values());

        while (!environmentsToCheck.isEmpty()) {
            TypeEnvironment currTypeEnv = environmentsToCheck.removeFirst();
            // An environment reachable from several namespaces is scanned only once.
            if (!seenTypeEnvs.contains(currTypeEnv)) {
                for (FieldType currType : currTypeEnv.getTypes().values()) {
                    try {
                        addTypeRefinement(currType);
                    } catch (ConflictingExpressionType conflictingExpressionType) {
                        frontendContext.addError(conflictingExpressionType);
                    }
                }
                // The environment is marked seen even if some of its fields raised conflicts, so
                // it is not scanned again.
                seenTypeEnvs.add(currTypeEnv);
            }
        }
    }

    /**
     * Takes the map of refinement information and applies each refinement by overriding the type in the type
     * environment of the endpoint that introduced the field. The node owning that endpoint and the nodes consuming
     * its namespace are collected to be rerun.
     *
     * @param context The current state of the frontend.
     * @return Map<PrecompiledNode, PrecompiledNode> Map of precompiled nodes that have to be rerun following the refinements.
     */
    private IdentityHashMap<PrecompiledNode, PrecompiledNode> applyRefinements(FrontendContext context) {
        // Ends by clearing refineInfo, which is what lets refineTypes' loop terminate.
        IdentityHashMap<PrecompiledNode, PrecompiledNode> nodesToReRun = new IdentityHashMap<>();
        // Caches each endpoint's environment so its node and consumers are scheduled once, however
        // many fields refine it.
        Map<OutputEndpoint, TypeEnvironment> seenEndpoints = new HashMap<>();

        // For all the refinements, we want to find the TypeEnvironments produced on the node and add a refinement. Replace old type with
        // one we needed to refine too
        for (Map.Entry<FieldType, RefinementInfo> refinement : refineInfo.entrySet()) {
            OutputEndpoint endpointToRefine = refinement.getValue().originatingEndpoint;
            TypeEnvironment typeEnvToRefine = seenEndpoints.get(endpointToRefine);
            if (typeEnvToRefine == null) {
                typeEnvToRefine = context.getOutputTypes(endpointToRefine);
                seenEndpoints.put(endpointToRefine, typeEnvToRefine);
                PrecompiledNode nodeToRefine = context.preCompiledNodeMap.get(endpointToRefine.nodeId);

                if (nodeToRefine != null && nodeToRefine.originalNode != null) {
                    nodesToReRun.put(nodeToRefine, nodeToRefine);

                    // Rerun the nodes that consume this endpoint's namespace.
                    for (NodeEdge nextNode : nodeToRefine.originalNode.getNextNodes()) {
                        // Only consumers of the refined namespace are queued directly. Others are
                        // reached when run() propagates changes.
                        if (nextNode.namespace.equals(endpointToRefine.namespace)) {
                            PrecompiledNode nodeToRerun = context.preCompiledNodeMap.get(nextNode.nextNodeId);
                            if (nodeToRerun != null) {
                                assert nodeToRerun != null;
                                nodesToReRun.put(nodeToRerun, nodeToRerun);
                            }
                        }
                    }
                }
            }

            if (typeEnvToRefine != null) {
                FieldType fieldToReplaceWith = refinement.getValue().fieldToReplaceWith;
                typeEnvToRefine.overrideType(fieldToReplaceWith);
                // Marking the replacement as seen keeps it from being queued as a refinement
                // again.
                seenFields.add(fieldToReplaceWith);
            }
        }

        // Clear it out so that it can be reused.
        refineInfo.clear();
        return nodesToReRun;
    }

    /**
     * Holds a refinement: the field type to replace with and the endpoint on which the original field was introduced,
     * so that we can go back from the field type to the endpoint that needs to be refined.
     */
    private static class RefinementInfo {
        /**
         * The field type to override with, and the endpoint where the original field was
         * introduced, which is the target of the override.
         */
        FieldType fieldToReplaceWith;

        OutputEndpoint originatingEndpoint;

        public RefinementInfo(FieldType fieldToReplaceWith, OutputEndpoint originatingEndpoint) {
            this.fieldToReplaceWith = fieldToReplaceWith;
            this.originatingEndpoint = originatingEndpoint;
        }
    }


}
