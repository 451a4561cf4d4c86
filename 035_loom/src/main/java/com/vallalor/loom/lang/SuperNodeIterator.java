/*
 * Drives a caller-supplied NodeIteree over the nodes inside a super node in dataflow order: each
 * namespace's chain of before annotations, then the action node, then each namespace's chain of
 * after annotations. A per-node IntermediateState, keyed by node identity, collects the inputs
 * that earlier nodes hand on. Each node is run with a read-only view of those inputs, and its
 * output is copied into the next node's state. createInitialState builds the seed map that iterate
 * expects as initialState, placing the super node's external inputs on the contained nodes that
 * consume them.
 */
package com.vallalor.loom.lang;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operations.SuperNodeCompiler;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * SuperNodeIterator is for iterating over the nodes contained in a SuperNode: the before annotations, the action
 * node and the after annotations.
 */
public class SuperNodeIterator
{
    /**
     * Inputs collected so far for a contained node.
     * @param <T> Type of the evaluated value.
     */
    private static class IntermediateState<T> {

        // Inputs are keyed by the input namespace of the node.
        Map<String, T> inputs = new HashMap<>();
    }

    public static <T> void iterate(PrecompiledNode precompiledSuperNode,
                                   Map<String, PrecompiledNode> containedNodeMap,
                                   NodeIteree<T> nodeIteree,
                                   final Map<PrecompiledNode, ?> initialState) throws LoomException {
        Map<PrecompiledNode, IntermediateState<T>> stateMap = new IdentityHashMap<>();
        if (initialState != null) {
            // initialState is cast unchecked, so it must come from createInitialState. Only the
            // map is copied: the IntermediateState values are shared, so inputs added during
            // iteration also appear in the caller's map.
            stateMap.putAll((Map<PrecompiledNode, IntermediateState<T>>) initialState);
        }

        SuperNodeCompiler compiler = (SuperNodeCompiler)precompiledSuperNode.getNodeCompiler();
        // Before annotations run first so their outputs are stored in the action node's state
        // before the action reads it. Without an action node they still run, but the last output
        // of each chain is dropped.
        iterateBeforeAnnotations(compiler, containedNodeMap, nodeIteree, stateMap);
        SuperNode<?> superNode = compiler.getAlteredExecutionSuperNode();
        if (superNode.getActionNode() != null) {
            iterateActionNodeAndAfterAnnotations(compiler, containedNodeMap, nodeIteree, stateMap);
        }
    }

    /**
     * Each key of initialStateByInputNamespace must be an input namespace of the super node,
     * because the endpoint found for it is dereferenced unchecked. Each value is stored under the
     * endpoint's own namespace on the endpoint's target node, and endpoints that target the same
     * node share one state.
     */
    public static <T> Map<PrecompiledNode, IntermediateState<T>> createInitialState(PrecompiledNode precompiledSuperNode,
                                                                                    final Map<String, T> initialStateByInputNamespace,
                                                                                    Map<String, PrecompiledNode> containedNodeMap) throws LangUserException {
        SuperNodeCompiler compiler = (SuperNodeCompiler)precompiledSuperNode.getNodeCompiler();
        SuperNode<?> superNode = compiler.getAlteredExecutionSuperNode();
        Map<String, InputEndpoint> inputEndpoints = compiler.getInputEndpointMap(superNode);
        Map<PrecompiledNode, IntermediateState<T>> retVal = new IdentityHashMap<>();

        // For each input found on the node that is being evaluated, set its intermediate state.
        for (Map.Entry<String, T> entry : initialStateByInputNamespace.entrySet()) {
            String namespace = entry.getKey();

            InputEndpoint input = inputEndpoints.get(namespace);
            PrecompiledNode precompiledNode = containedNodeMap.get(input.nodeId);
            IntermediateState<T> intermediateState = retVal.computeIfAbsent(precompiledNode, key -> new IntermediateState<T>());
            intermediateState.inputs.put(input.namespace, entry.getValue());
        }

        return retVal;
    }

    private static <T> void iterateBeforeAnnotations(SuperNodeCompiler compiler,
                                                     Map<String, PrecompiledNode> containedNodeMap,
                                                     NodeIteree<T> nodeIteree,
                                                     Map<PrecompiledNode, IntermediateState<T>> stateMap) throws LoomException {
        SuperNode<?> superNode = compiler.getAlteredExecutionSuperNode();
        Map<String, List<TransformNode>> beforeAnnotationsByNamespace = compiler.getBeforeAnnotationsByNamespace(superNode);

        // actionNode is null when the super node has no action, which leaves the last annotation
        // of each chain without a successor.
        String superNodeActionId = superNode.getActionNode() != null ? superNode.getActionNode().getId() : null;
        PrecompiledNode actionNode = superNodeActionId != null ? containedNodeMap.get(superNodeActionId) : null;
        for (String namespace : beforeAnnotationsByNamespace.keySet()) {
            List<PrecompiledNode> annotations = beforeAnnotationsByNamespace.get(namespace)
                .stream().map(n -> containedNodeMap.get(n.getId())).collect(Collectors.toList());
            for (int i = 0; i < annotations.size(); i++) {
                PrecompiledNode currNode = annotations.get(i);
                // For namespace Left with annotations [A, B], A's Default output becomes B's
                // Default input, and B's Default output becomes the action node's Left input.
                PrecompiledNode nextNode = i < annotations.size() - 1 ? annotations.get(i + 1) : actionNode;
                String currNamespace = "Default";
                String nextNamespace = i < annotations.size() - 1 ? "Default" : namespace;

                // getOrDefault does not store the fresh state, so a node with nothing seeded runs
                // with empty inputs.
                IntermediateState<T> state = stateMap.getOrDefault(currNode, new IntermediateState<>());
                Map<String, T> result = nodeIteree.run(currNode, Collections.unmodifiableMap(state.inputs));
                // A null result ends only this namespace's chain. Later namespaces still run, and
                // the action node then lacks the input this chain would have supplied.
                if (result == null) {
                    break;
                }

                if (nextNode != null) {
                    IntermediateState<T> nextState = stateMap.computeIfAbsent(nextNode, key -> new IntermediateState<>());
                    nextState.inputs.put(nextNamespace, result.get(currNamespace));
                }
            }
        }
    }

    private static <T> void iterateActionNodeAndAfterAnnotations(SuperNodeCompiler compiler,
                                                                 Map<String, PrecompiledNode> containedNodeMap,
                                                                 NodeIteree<T> nodeIteree,
                                                                 Map<PrecompiledNode, IntermediateState<T>> stateMap) throws LoomException {
        SuperNode<?> superNode = compiler.getAlteredExecutionSuperNode();
        Map<String, List<TransformNode>> afterAnnotationsByNamespace = compiler.getAfterAnnotationsByNamespace(superNode);

        PrecompiledNode actionNode = containedNodeMap.get(superNode.getActionNode().getId());
        IntermediateState<T> actionNodeState = stateMap.getOrDefault(actionNode, new IntermediateState<>());
        // The action node runs once, after every before-annotation chain, and its output is looked
        // up by namespace to seed each after-annotation chain.
        Map<String, T> actionNodeResult = nodeIteree.run(actionNode, Collections.unmodifiableMap(actionNodeState.inputs));
        for (String namespace : afterAnnotationsByNamespace.keySet()) {
            List<PrecompiledNode> annotations = afterAnnotationsByNamespace.get(namespace)
                .stream().map(n -> containedNodeMap.get(n.getId())).collect(Collectors.toList());
            // Empty chains are skipped so annotations.get(0) below is never out of range.
            if (annotations.isEmpty()) {
                continue;
            }

            // Pass the action's result for this namespace to the first annotation's Default input.
            IntermediateState<T> nextState = stateMap.computeIfAbsent(annotations.get(0), key -> new IntermediateState<>());
            nextState.inputs.put("Default", actionNodeResult.get(namespace));
            for (int i = 0; i < annotations.size(); i++) {
                PrecompiledNode currNode = annotations.get(i);
                // The last after annotation has no successor, so its result is seen only by
                // nodeIteree and not stored.
                PrecompiledNode nextNode = i + 1 < annotations.size() ? annotations.get(i + 1) : null;

                IntermediateState<T> state = stateMap.getOrDefault(currNode, new IntermediateState<>());
                Map<String, T> result = nodeIteree.run(currNode, Collections.unmodifiableMap(state.inputs));
                // As with before annotations, a null result stops just this namespace's chain.
                if (result == null) {
                    break;
                }

                if (nextNode != null) {
                    nextState = stateMap.computeIfAbsent(nextNode, key -> new IntermediateState<T>());
                    nextState.inputs.put("Default", result.get("Default"));
                }
            }
        }
    }
}
