/*
 * Walks a data flow of precompiled nodes so that each node runs once enough inputs have arrived,
 * passing the named outputs of each node along its edges into the named inputs of the nodes that
 * follow. iteratePartialOrdering keeps, per node, the inputs gathered so far and a list of nodes
 * ready to run. createInitialState builds that per-node input map from values bound to flow input
 * endpoints, for use as the initial state. The caller's iteree does the work for each node and
 * says how many inputs a node needs before it is ready.
 */
package com.vallalor.loom.lang;

import com.google.common.collect.Lists;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tools for iterating over a data flow.
 */
public class FlowIterator {

    /**
     * Inputs gathered for one node, keyed by the namespace each edge delivers into.
     */
    private static class IntermediateState<T>{
        Map<String, T> inputs = new HashMap<>();
    }

    /**
     * Empty state for nodes that never received inputs; it is never stored in the state map and
     * run only sees an unmodifiable view of it.
     */
    private static final IntermediateState defaultIntermediateState = new IntermediateState();


    public static <T> void iteratePartialOrdering(
            Collection<PrecompiledNode> startNodes,
            Map<String, PrecompiledNode> nodeMap,
            NodeIteree<T> nodeIteree,
            Map<PrecompiledNode, ? > initialState
    ) throws LoomException {
        // Identity map, so nodes are told apart by reference rather than by equals.
        Map<PrecompiledNode, IntermediateState<T>> stateMap = new IdentityHashMap<>(); // map from node to inputs
        if (initialState != null) {
            // Unchecked cast: the values must be IntermediateState objects such as
            // createInitialState returns; they are shared, so later puts change them.
            stateMap.putAll((Map<? extends PrecompiledNode, ? extends IntermediateState<T>>) initialState);
        }
        // Used as a stack, since ready nodes are inserted at index 0.
        List<PrecompiledNode> readyNodes = Lists.newLinkedList(startNodes); // queue of nodes with all inputs ready
        while (!readyNodes.isEmpty()) {
            final PrecompiledNode curr = readyNodes.remove(0);

            IntermediateState<T> state = stateMap.getOrDefault(curr, defaultIntermediateState);

            final Map<String, T> result = nodeIteree.run(
                                                           curr,
                                                           Collections.unmodifiableMap(state.inputs)
                                                   );
            // A null result stops propagation past this node.
            if (result != null) {
                List<NodeEdge> containerNodes = new ArrayList<>();
                List<NodeEdge> transformNodes = new ArrayList<>();
                for (NodeEdge nodeEdge : curr.getOriginalNode().getNextNodes()) {
                    String nextNodeId = nodeEdge.nextNodeId;
                    // Every next node id must be in nodeMap, or this dereferences null.
                    if (nodeMap.get(nextNodeId).getOriginalNode().getBaseType() == NodeBaseType.transform) {
                        transformNodes.add(nodeEdge);
                    } else {
                        containerNodes.add(nodeEdge);
                    }
                }
                // Because each ready node goes to the front, the last one queued runs first: with
                // edges [T1, C1] both ready, the list becomes [C1, T1].
                transformNodes.addAll(containerNodes);

                for (NodeEdge nodeEdge : transformNodes) {
                    PrecompiledNode next = nodeMap.get(nodeEdge.nextNodeId);
                    IntermediateState<T> nextState = stateMap.computeIfAbsent(next, key -> new IntermediateState<T>());

                    // A namespace missing from result stores null, which still counts toward the
                    // input count.
                    nextState.inputs.put(nodeEdge.nextNamespace, result.get(nodeEdge.namespace));
                    List<PrecompiledNode> minimumInputsToRun = nodeIteree.minimumRequiredInputsToRun(next);
                    // A node is queued when the number of distinct namespaces it received equals
                    // the required count; a repeated namespace leaves the count unchanged and
                    // queues the node again.
                    if (nextState.inputs.size() == minimumInputsToRun.size()) {
                        readyNodes.add(0, next);
                    }
                }
            }
        }
    }

    public static <T> Map<PrecompiledNode, IntermediateState<T>>  createInitialState(
            Map<String, T> initialNamespace,
            Map<String, InputEndpoint> namespacesToInput,
            Map<String, PrecompiledNode> precompiledNodeMap
            ) {
        Map<PrecompiledNode, IntermediateState<T>> retVal =  new IdentityHashMap<>();
        for (Map.Entry<String, T> entry : initialNamespace.entrySet()) {
            String namespace = entry.getKey();
            InputEndpoint input = namespacesToInput.get(namespace);

            // Each namespace must have an endpoint whose nodeId is in the map, or this fails with
            // a null dereference.
            PrecompiledNode precompiledNode = precompiledNodeMap.get(input.nodeId);

            IntermediateState<T> intermediateState = retVal.computeIfAbsent(precompiledNode, key -> new IntermediateState<T>());
            intermediateState.inputs.put(input.namespace, entry.getValue());
        }
        return retVal;
    }
}
