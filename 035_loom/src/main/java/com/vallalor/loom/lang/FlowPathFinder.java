package com.vallalor.loom.lang;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.vallalor.loom.exceptions.InvalidNodeReferenceException;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.frontend.PrecompiledNodeAndNamespace;
import com.vallalor.loom.lang.operations.ContainsNodes;
import com.vallalor.loom.utils.NodeFinder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This class allows you to examine a flow and figure out which nodes would run if you were
 * to run the flow until some set of nodes.
 */
public class FlowPathFinder {

    /**
     * This function will trace all of the paths back to the root nodes and return all nodes along all paths.
     *
     * The resulting set may include the paths of parent containers as well.
     *
     * @param nodesToRunTo          A set of node paths
     * @param nodeMap               A map of precompiled nodes
     *
     * @return A set of all nodes that will be run to execute the given set of nodes.
     */
    public static Set<NodePath> findNodesThatWillRun(@Nonnull Collection<NodePath> nodesToRunTo, @Nonnull Map<String, PrecompiledNode> nodeMap) throws InvalidNodeReferenceException {
        // One result set is shared by every target and every recursive call, so a node reached
        // from several targets or inputs is stored only once.
        Set<NodePath> retVal = new HashSet<>();

        // All paths are resolved before any tracing, so a single unknown path throws
        // InvalidNodeReferenceException and nothing is traced.
        List<PrecompiledNode> nodesToRun = lookupInitialNodes(nodesToRunTo, nodeMap);

        for(PrecompiledNode target : nodesToRun) {
            // A null namespace and a null scope start an unscoped trace, which also adds every
            // enclosing container path.
            findNodesThatWillRun(target, null, null, retVal);
        }

        return retVal;
    }





    /**
     * Walks upstream through the inputs of nodeToCheck. With a non-null scope, only inputs that
     * are children of scope are followed, which keeps the walk inside one container. The result
     * set absorbs duplicates, but a node reachable along several input paths is walked once per
     * path.
     */
    private static void findNodesThatWillRun(PrecompiledNode nodeToCheck, String connectedNamespace, NodePath scope, Set<NodePath> retVal) {

        NodePath nodePath = nodeToCheck.getNodePath();

        // Outside of a scope, add every enclosing container path as well, so that the chain is complete
        // when the node lives inside a container.
        if (scope == null) {
            // For a path of size 3 this adds subPath(2) and subPath(1). It never adds subPath(0),
            // and the full path is added below.
            for (int i = nodePath.pathSize() - 1; i > 0; i--) {
                NodePath parentPath = nodePath.subPath(i);
                retVal.add(parentPath);
            }
        }

        retVal.add(nodeToCheck.getNodePath());


        // If this node has sub-nodes, then add them all to the save path:
        if (nodeToCheck.getNodeCompiler() instanceof ContainsNodes) {
            // Sub-nodes are collected for the namespace this node was reached through. For the
            // starting targets that namespace is null.
            findAllSubNodes(nodeToCheck, connectedNamespace, retVal);
        }

        for (PrecompiledNodeAndNamespace previous : nodeToCheck.getInputNodesAndNamespaces().values()) {

            if(scope != null) {
                if(! scope.isChild(previous.node.getNodePath())) {
                    // We are in a container, want to only deal with the children!
                    continue;
                }
            }

            // The input's namespace is passed on, so that its sub-nodes are looked up for that
            // namespace.
            findNodesThatWillRun(previous.node, previous.namespace, scope, retVal);

        }

    }






    /**
     * Finds the nodes that run for exactly one of the two given nodes, i.e. the symmetric difference of the
     * sets of nodes that will run for the startNode and for the endNode.
     *
     * If both nodes are the same, a set containing only that node is returned. If the two nodes share no
     * nodes that will run, then we will return null!
     *
     * @param startNode         A start node that we want to start searching at
     * @param endNode           A final node that we need to get to to return
     * @param nodeMap           A map containing all of the nodes. Used in order to look up all of the nodes!
     *
     * @return A set containing all of the nodes between startNode and endNode.
     */
    public static Set<NodePath> findNodesThatWillRunBetweenNodes(@Nonnull NodePath startNode, @Nonnull NodePath endNode, @Nonnull Map<String, PrecompiledNode> nodeMap) throws InvalidNodeReferenceException{
        // Equal paths return before any lookup, so the path comes back even if it is not in
        // nodeMap.
        if (startNode.equals(endNode)) {
            return new HashSet<>(Arrays.asList(endNode));
        }

        Set<NodePath> startNodeRunningPath = findNodesThatWillRun(ImmutableList.of(startNode), nodeMap);
        Set<NodePath> endNodeRunningPath = findNodesThatWillRun(ImmutableList.of(endNode), nodeMap);

        Set<NodePath> intersection = Sets.intersection(startNodeRunningPath, endNodeRunningPath);

        if (intersection.size() == 0) {
            // These two nodes don't have any dependency relationship, and therefore they do not exist in the same
            // graph
            return null;
        }

        // If start runs {A,B} and end runs {A,B,C,D}, the result is {C,D}. A start node that end
        // also runs is therefore left out, which is why callers add start and end back themselves.
        Set<NodePath> difference = Sets.symmetricDifference(startNodeRunningPath, endNodeRunningPath);

        // Now, only include the nodes that are in between this set
        Set<NodePath> retVal = new HashSet<>(difference);

        return retVal;
    }

    /**
     * This function uses some properties of DAG graphs and topological sorts.
     *
     * Specifically, one fact we are leveraging is the fact that any possible topological sort execution path can be tracked backwards,
     * and that when tracking nodes backwards, the set of execution for the "start" node should be a subset of the "end" node.
     *
     * This condition should remain true regardless of the optimizations performed
     *
     */
    public static boolean nodesAreOrdered(@Nonnull NodePath startNode, @Nonnull NodePath endNode, @Nonnull Map<String, PrecompiledNode> nodeMap) throws InvalidNodeReferenceException {
        Set<NodePath> startNodeRunningPath = findNodesThatWillRun(ImmutableList.of(startNode), nodeMap);
        Set<NodePath> endNodeRunningPath = findNodesThatWillRun(ImmutableList.of(endNode), nodeMap);

        Set<NodePath> intersection = Sets.intersection(startNodeRunningPath, endNodeRunningPath);

        if (intersection.isEmpty()) {
            return false;
        }

        // Only the set sizes are compared: 3 nodes against 5 gives true, and equal sizes also give
        // true. The result is false when startNode is a child of endNode.
        return (startNodeRunningPath.size() <= endNodeRunningPath.size()) && ! endNode.isChild(startNode);

    }

    /**
     * Two nodes are in the same branch when one of them is among the nodes that will run for both of them,
     * i.e. one node runs on the way to the other.
     */
    public static boolean nodesAreInSameBranch(@Nonnull NodePath node1, @Nonnull NodePath node2, @Nonnull Map<String, PrecompiledNode> nodeMap) throws InvalidNodeReferenceException {
        Set<NodePath> startNodeRunningPath = findNodesThatWillRun(ImmutableList.of(node1), nodeMap);
        Set<NodePath> endNodeRunningPath = findNodesThatWillRun(ImmutableList.of(node2), nodeMap);

        Set<NodePath> intersection = Sets.intersection(startNodeRunningPath, endNodeRunningPath);
        // If A feeds B, then A's set {A} and B's set {A,B} intersect in {A}, which gives true. Two
        // branches that share only a root intersect in {root} and give false.
        return intersection.contains(node1) || intersection.contains(node2);
    }

    /**
     * This function returns all of the "child" nodes for a container node
     *
     * @param precompiledNode           The precompiled node
     * @param connectedNamespace        The namespace that we want to look at
     */
    public static Set<NodePath> findAllSubNodes(PrecompiledNode precompiledNode, String connectedNamespace) {
        HashSet<NodePath> retVal = new HashSet<>();
        findAllSubNodes(precompiledNode, connectedNamespace, retVal);
        return retVal;
    }

    /**
     * Adds nothing unless the node's compiler is ContainsNodes, so the public overload can return
     * an empty set.
     */
    private static void findAllSubNodes(PrecompiledNode current, String connectedNamespace, Set<NodePath> outputSet) {

        if (current.getNodeCompiler() instanceof ContainsNodes) {

            ContainsNodes containsNodes = (ContainsNodes) current.getNodeCompiler();

            NodePath nodePath = current.getNodePath();

            // Only nodes under this container's path are kept from the nodes connected to the
            // namespace.
            Collection<PrecompiledNode> connectedNodes = Collections2.filter(containsNodes.getNodesConnectedToNamespace(connectedNamespace), precompiledNode -> nodePath.isChild(precompiledNode.getNodePath()));

            for (PrecompiledNode node : connectedNodes) {
                // Each child is traced with the container path as scope. This skips re-adding
                // parent containers and stops the walk at the container's edge.
                findNodesThatWillRun(node, null, nodePath, outputSet);
            }
        }
    }


    private static List<PrecompiledNode> lookupInitialNodes(Collection<NodePath> nodesToRunTo, Map<String, PrecompiledNode> nodeMap) throws InvalidNodeReferenceException {
        ArrayList<PrecompiledNode> nodesToRun = new ArrayList<>();
        for(NodePath nodePath : nodesToRunTo) {
            PrecompiledNode node = NodeFinder.findNode(nodePath, nodeMap);
            // A path that NodeFinder cannot resolve throws. The returned list keeps the iteration
            // order of nodesToRunTo.
            if(node == null) {
                throw new InvalidNodeReferenceException(new ServerStatusInfo(new TableauErrorCode(-1617076856), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND),nodePath);
            }
            nodesToRun.add(node);
        }
        return nodesToRun;
    }
}
