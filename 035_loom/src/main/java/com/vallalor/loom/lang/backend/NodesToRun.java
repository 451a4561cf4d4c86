package com.vallalor.loom.lang.backend;

import com.vallalor.loom.exceptions.InvalidNodeReferenceException;
import com.vallalor.loom.lang.FlowPathFinder;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This encapsulates the logic of determining which nodes should be run and how to get from one node to the
 * next during a run all nodes.
 */
public interface NodesToRun {
    /** Returns true if the node should be run. */
    boolean shouldRun(@Nonnull NodePath direcetedEdge);

    /** Returns true if the collection contains node paths that should be run. */
    boolean containsNodeToRun(@Nonnull Collection<NodePath> directedEdges);

    /** Gets the start nodes for the running machinery. */
    Collection<String> getStartNodes();

    /**
     * If nodesToRunTo is null, all nodes should be run. Otherwise, only the nodes found to run on the way to
     * the nodes in nodesToRunTo should be run.
     */
    @Nonnull
    static NodesToRun createNodesToRun(Set<NodePath> nodesToRunTo,
                                       Map<String, PrecompiledNode> nodeMap,
                                       Collection<String> startNodeIds)
            throws InvalidNodeReferenceException {
        // Only null means run everything. An empty set still takes the RunSpecifiedNodes path.
        if (nodesToRunTo == null) {
            return new RunAllNodes(startNodeIds);
        } else {
            // The targets are expanded, using nodeMap, to every node on the way to them, and only
            // those nodes run.
            Set<NodePath> nodesThatWillRun = FlowPathFinder.findNodesThatWillRun(nodesToRunTo, nodeMap);
            return new RunSpecifiedNodes(nodesThatWillRun, nodeMap, startNodeIds);
        }
    }
}
