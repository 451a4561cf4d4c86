package com.vallalor.loom.lang.backend;

import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.exceptions.InvalidNodeReferenceException;
import com.vallalor.loom.lang.FlowPathFinder;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operations.ContainerCompiler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This class uses a collection of nodes to run to calculate if a node should be run.
 */
public class RunSpecifiedNodes implements NodesToRun {
    /**
     * This object allows no node to be run.
     */
    public static final RunSpecifiedNodes RUN_SPECIFIED_NODES_EMPTY = new RunSpecifiedNodes(ImmutableSet.of(),
                                                                                            Collections.emptyMap(),
                                                                                            Collections.emptyList());

    private final Set<NodePath> nodePaths;
    private final Collection<String> startNodes;

    /**
     * @param nodePaths the {@link NodePath} objects that represent the only nodes that will be run.
     * @param nodeMap a mapping of the node id to the representative NodePath object.
     * @param startNodeIds this list will be modified and is the list of nodes that the executor will run.  It may be modified to include additional nodes if some of the nodes
     *                     are container nodes. BY DESIGN: This list will be rewritten with the following specifications.  It will contain just the starting nodes found in the original
     *                     but with additional container nodes that should be run.  The nodes will be listed in the same order as the original but additional nodes will be added at the
     *                     end of the list in no visible order.
     */
    public RunSpecifiedNodes(final Set<NodePath> nodePaths, final Map<String, PrecompiledNode> nodeMap, final Collection<String> startNodeIds) {
        // Assigned before the container scan below, because shouldRun reads this set.
        this.nodePaths = nodePaths;
        // The same collection the constructor appends to, so getStartNodes returns the original
        // ids followed by any added container ids.
        startNodes = startNodeIds;

        // First, if some of the 'nodePaths' are container nodes then we need to scan to see which to to add to the startNodeIds for the executor.
        Set<NodePath> containerSet = new HashSet<>();

        // First, I find all of the nodes marked for run that are containers.
        for (PrecompiledNode node : nodeMap.values()) {
            // Only containers marked to run are candidates. They are dropped from this set once a
            // route from a running start node is found to reach them.
            if (shouldRun(node.getNodePath()) && node.getNodeCompiler() instanceof ContainerCompiler) {
                containerSet.add(node.getNodePath());
            }
        }

        // There are some containers in the list so I have to figure out if the container will run on its own or is run by another node that will run anyway.
        if (containerSet.size() > 0) {
            for (String startNodeId : startNodeIds) {
                // Stops searching once every candidate container is known to be reached.
                if (containerSet.size() != 0) {
                    // Every start id must be a key in nodeMap, or this dereferences a missing
                    // entry.
                    NodePath startNode = nodeMap.get(startNodeId).getNodePath();

                    // Start nodes not marked to run are not used as route sources.
                    if (shouldRun(startNode)) {
                        for (NodePath endNode : nodePaths) {
                            if (containerSet.size() != 0) {
                                Set<NodePath> nodePathsInRoute = null;
                                try {
                                    // If some of the nodePathsInRoute are container nodes then we can remove them from 'containerSet'.
                                    nodePathsInRoute = FlowPathFinder.findNodesThatWillRunBetweenNodes(startNode, endNode, nodeMap);

                                } catch (InvalidNodeReferenceException e) {
                                    // if we can not find a path then we probably haven't marked the endNode for run so continue.
                                }
                                // A failed lookup leaves this null, so that end node is skipped
                                // and no containers are removed for it.
                                if (nodePathsInRoute != null) {
                                    containerSet.removeAll(nodePathsInRoute);
                                }
                            }
                        }
                    }
                }
            }

            // I rewrite some of startNodeIds with container nodes that are not run by other nodes in the 'nodePaths'.
            for (NodePath containerNodePath : containerSet) {
                // Containers left here are not reached from any running start node, so the
                // executor must start them directly. They are appended after the original ids in
                // HashSet order. The list must be mutable whenever this set is non-empty.
                startNodeIds.add(containerNodePath.getNodeId());
            }
        }
    }

    /**
     * @param nodePath NodePath
     * @return a boolean indicating if node should run.
     */
    @Override
    public boolean shouldRun(NodePath nodePath) {
        return nodePaths.contains(nodePath);
    }

    /**
     * @param nodes A collection of nodePaths
     * @return a boolean indicating if any of the nodePaths in the collection should run.
     */
    @Override
    public boolean containsNodeToRun(@Nonnull Collection<NodePath> nodes) {
        for (NodePath nodePath : nodes) {
            if (shouldRun(nodePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the starting nodes that will initiate the query execution.
     */
    @Override
    public Collection<String> getStartNodes() {
        return startNodes;
    }
}
