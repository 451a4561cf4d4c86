package com.vallalor.loom.doc.versioning.utils;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.v2020_2_1.IncrementalConfiguration;
import com.vallalor.loom.doc.fileformat.v2020_2_1.RefreshByOutput;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * This is a static utility function class for incremental refresh. Please see the description for {@link #findOutputBundles} for details.
 */
public class IncrementalRefreshUtils {

    /**
     * Find bundled output nodes that need Incremental Refresh. All the Input nodes <b> inputIdsIR </b> needs to be IR and have IR configured.
     *
     * <p>
     * Output nodes reachable from the same IR input node are bundled together, and bundles that share an IR input node
     * are merged.
     * </p>
     *
     * findOutputBundles function return a set of sets, each represent a set of Output Node's IDs that needs to be incrementally refreshed together
     *
     * @param nodes     Map of all nodes in the document
     * @param inputIdsIR  A set of Ids of Input nodes that needs Incremental Refresh
     * @return The set of output bundles
     */
    public static Set<Set<String>> findOutputBundles(Map<String, Node> nodes, Set<String> inputIdsIR) {

        // The map links inputs and outputs in both directions, which is what lets bundles sharing
        // an output be merged.
        Map<String, Set<String>> inputOutputMap = getInputOuputMapping(nodes, inputIdsIR);
        return getBundledOutputsFromMap(inputOutputMap, inputIdsIR);
    }

    /**
     * Ids in inputIdsIR that are missing from nodes are skipped. An input that reaches no output
     * gets no map entry, so it later yields no bundle.
     */
    private static Map<String, Set<String>> getInputOuputMapping(Map<String, Node> nodes, Set<String> inputIdsIR) {
        Map<String, Set<String>> inputOutputMap = new HashMap<>();
        for (String inputId: inputIdsIR) {
            Node input = nodes.get(inputId);
            if (input != null) {
                Queue<String> queue = new LinkedList<>();
                // The visited set is kept per input, so cycles end the search and an output shared
                // by two inputs is recorded under both.
                Set<String> visited = new HashSet<>();
                queue.add(inputId);
                visited.add(inputId);
                while (queue.size() > 0) {
                    Node node = nodes.get(queue.poll());
                    // Edges may name ids not present in nodes; such targets are ignored instead of
                    // failing.
                    if (node == null) {
                        continue;
                    }
                    // The search keeps walking past an output, so outputs further downstream are
                    // bundled too.
                    if (node.getBaseType() == NodeBaseType.output) {
                        String outputId = node.getId();
                        if (!inputOutputMap.containsKey(inputId)) {
                            inputOutputMap.put(inputId, new HashSet<>());
                        }
                        if (!inputOutputMap.containsKey(outputId)) {
                            inputOutputMap.put(outputId, new HashSet<>());
                        }
                        inputOutputMap.get(inputId).add(outputId);
                        inputOutputMap.get(outputId).add(inputId);
                    }
                    for (NodeEdge edge : node.getNextNodes()) {
                        if (!visited.contains(edge.nextNodeId)) {
                            queue.add(edge.nextNodeId);
                            visited.add(edge.nextNodeId);
                        }
                    }
                }
            }
        }
        return inputOutputMap;
    }

    /**
     * Groups outputs into connected components. Example: A reaches O1 and O2, B reaches O2 and O3,
     * C reaches O4, giving {{O1,O2,O3},{O4}}. An empty inputIdsIR gives an empty set.
     */
    private static Set<Set<String>> getBundledOutputsFromMap(Map<String, Set<String>> inputOutputMap, Set<String> inputIdsIR) {
        Set<String> inputNodesVisited = new HashSet<>();
        Set<Set<String>> outputBundles = new HashSet<>();
        for (String inputNode: inputIdsIR) {
            // An input already absorbed into an earlier bundle must not start a second,
            // overlapping bundle.
            if (!inputNodesVisited.contains(inputNode) && inputOutputMap.containsKey(inputNode)) {
                inputNodesVisited.add(inputNode);
                Queue<String> outputQueue = new LinkedList<>();
                outputQueue.addAll(inputOutputMap.get(inputNode));
                Set<String> bundledOutputs = new HashSet<>();
                while (outputQueue.size() > 0) {
                    String currentOutputNode = outputQueue.poll();
                    if (!bundledOutputs.contains(currentOutputNode)) {
                        bundledOutputs.add(currentOutputNode);
                        if (inputOutputMap.containsKey(currentOutputNode)) {
                            for (String connectedInputNode: inputOutputMap.get(currentOutputNode)) {
                                // Only inputs needing Incremental Refresh pull their outputs in.
                                // Marking them visited here keeps each input's outputs from being
                                // queued twice.
                                if (inputIdsIR.contains(connectedInputNode) && !inputNodesVisited.contains(connectedInputNode)) {
                                    outputQueue.addAll(inputOutputMap.get(connectedInputNode));
                                    inputNodesVisited.add(connectedInputNode);
                                }
                            }
                        }
                    }
                }
                // bundledOutputs is never changed after this point, which keeps its hash stable
                // inside the outer HashSet.
                outputBundles.add(bundledOutputs);
            }
        }
        return outputBundles;
    }

    /**
     * Get a map of nodes and their corresponding RefreshByOutput configuration, for nodes that has IR enabled
     * @param nodePropertyMap The Map of All Node IDs to their Properties, keyed by property class name
     * @return The Map of Node IDs to their RefreshByOutput configuration
     */
    public static Map<String, RefreshByOutput> getEnabledRefreshByOutput(Map<String, Map<String, NodeProperty>> nodePropertyMap) {
        Map<String, RefreshByOutput> ret = new HashMap<>();
        for (Map.Entry<String, Map<String, NodeProperty>> entry : nodePropertyMap.entrySet()) {
            // The property map for each node is keyed by class name, so this looks up the
            // incremental configuration entry.
            NodeProperty incrementalConfig = entry.getValue().get(IncrementalConfiguration.class.getName());
            if (incrementalConfig instanceof RefreshByOutput) {
                RefreshByOutput refreshByOutput = (RefreshByOutput) incrementalConfig;
                if (refreshByOutput.isIncrementalEnabled()) {
                    ret.put(entry.getKey(), refreshByOutput);
                }
            }
        }

        return ret;
    }
}
