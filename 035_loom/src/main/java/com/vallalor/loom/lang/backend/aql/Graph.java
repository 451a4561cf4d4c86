package com.vallalor.loom.lang.backend.aql;

import com.google.common.collect.Lists;
import com.vallalor.loom.common.collections.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Graph data structure that represents a "dependency graph" for a given set of calculated fields.
 * It supports incremental construction and extraction of calculated fields.
 *
 * """PERTURBATION WARNING""" will indicate routines that potentially effect dependency graph's state.
 *
 * Some routines return sets of objects as references for efficiency reasons and their lifetime is bounded by the
 * lifetime of the graph or until its state is perturbed. Meaning that they should be processed without side effects
 * affecting the order of elements in this graph.
 *
 * Its easier to assume that all of its state-mutating methods are perturbation points.
 *
 * Concurrent modification is not supported on this class.
 */
public class Graph<T>
{
    /**
     * isSuccessorOf holds the nodes this one depends on, and isPredecessorOf holds its dependants.
     * Wait links add ordering without dependency edges.
     */
    private class GraphNode
    {
        private final IdentityHashSet<T> isPredecessorOf;
        private final IdentityHashSet<T> isSuccessorOf;
        private final IdentityHashSet<T> nodesToWaitForIndependence;
        private final IdentityHashSet<T> nodesWaitingForThisIndependence;

        GraphNode()
        {
            this.isPredecessorOf = new IdentityHashSet<>();
            this.isSuccessorOf = new IdentityHashSet<>();
            this.nodesToWaitForIndependence = new IdentityHashSet<>();
            this.nodesWaitingForThisIndependence = new IdentityHashSet<>();
        }
    }

    /**
     * Identity map, so nodes are matched by reference, not equals.
     */
    private final Map<T, GraphNode> nodes;

    public Graph()
    {
        nodes = new IdentityHashMap<>();
    }

    /**
     * Returns a new set on each call. A node counts as independent when it has no dependencies
     * left and every node it waits for is independent too.
     */
    public IdentityHashSet<T> getIndependentNodes()
    {
        IdentityHashSet<T> independentNodes = new IdentityHashSet<>();
        for (T node : nodes.keySet())
        {
            if (isIndependent(node))
            {
                independentNodes.add(node);
            }
        }

        return independentNodes;
    }

    /**
     * """PERTURBATION POINT"""
     *
     * @param value Element to remove
     */
    public boolean remove(T value)
    {
        if (!nodes.containsKey(value))
        {
            return false;
        }

        GraphNode nodeToRemove = nodes.get(value);

        // Only a node with no remaining dependencies can be removed. Its dependants simply lose it
        // as a dependency.
        if (nodeToRemove.isSuccessorOf.size() > 0)
        {
            throw new IllegalArgumentException("Can't delete node, since some other nodes depend on it");
        }

        // predecessors of nodeToRemove should no longer list it as a successor.
        for (T p : nodeToRemove.isPredecessorOf)
        {
            nodes.get(p).isSuccessorOf.remove(value);
        }

        // nodesWaitingForThisIndependence should no longer list nodeToRemove as a node they are waiting for
        // independence for.
        for (T p : nodeToRemove.nodesWaitingForThisIndependence)
        {
            nodes.get(p).nodesToWaitForIndependence.remove(value);
        }

        // nodesToWaitForIndependence should no longer list nodeToRemove as a node waiting for their
        // independence.
        for (T p : nodeToRemove.nodesToWaitForIndependence)
        {
            nodes.get(p).nodesWaitingForThisIndependence.remove(value);
        }

        nodes.remove(value);
        return true;
    }

    /**
     *
     * @return If this instance of the graph structure is empty
     */
    public boolean isEmpty()
    {
        return nodes.isEmpty();
    }

    /**
     * Read-only view of a live set. It changes as the graph is modified.
     */
    Set<T> getDependants(T node)
    {
        return Collections.unmodifiableSet(getExisting(node).isPredecessorOf);
    }

    Set<T> getNodes()
    {
        return Collections.unmodifiableSet(nodes.keySet());
    }

    /**
     *
     * """PERTURBATION POINT"""
     */
    void extract(T value)
    {
        // Copies are taken because disconnect and connect below modify these sets.
        ArrayList<T> predecessors = Lists.newArrayList(getExisting(value).isSuccessorOf);
        ArrayList<T> successors = Lists.newArrayList(getExisting(value).isPredecessorOf);


        for (var successor : successors)
        {
            disconnect(successor, value);
            // Example: A depends on B and B depends on C. Extracting B leaves A depending on C.
            predecessors.forEach(p -> connect(successor, p));
        }

        for (var predecessor : predecessors)
        {
            // Clears this node's dependencies so the check in remove passes.
            disconnect(value, predecessor);
        }

        // Wait links are cleaned up by remove.
        remove(value);
    }

    /**
     * """PERTURBATION POINT"""
     */
    void add(T value)
    {
        // Adding an existing value keeps its current edges.
        if (!nodes.containsKey(value))
        {
            nodes.put(value, new GraphNode());
        }
    }

    boolean contains(T value)
    {
        return nodes.containsKey(value);
    }

    /**
     * """PERTURBATION POINT"""
     */
    void connect(T successor, T predecessor)
    {
        GraphNode successorNode = getExisting(successor);
        GraphNode predecessorNode = getExisting(predecessor);

        successorNode.isSuccessorOf.add(predecessor);
        predecessorNode.isPredecessorOf.add(successor);
    }

    /**
     * """PERTURBATION POINT"""
     *
     * @param waitingNode The node that is waiting for this independence
     * @param targetNode The node that should be resolved
     */
    void waitForIndependence(T waitingNode, T targetNode)
    {
        getExisting(waitingNode).nodesToWaitForIndependence.add(targetNode);
        getExisting(targetNode).nodesWaitingForThisIndependence.add(waitingNode);
    }

    /**
     * """PERTURBATION POINT"""
     */
    private void disconnect(T successor, T predecessor)
    {
        GraphNode successorNode = getExisting(successor);
        GraphNode predecessorNode = getExisting(predecessor);

        predecessorNode.isPredecessorOf.remove(successor);
        successorNode.isSuccessorOf.remove(predecessor);
    }

    /**
     *
     * @param node A node in this instance of the graph structure to check on
     * @return If this node is considered "independent".
     */
    private boolean isIndependent(T node)
    {
        GraphNode existingNode = getExisting(node);
        // Independence passes along wait chains: waiting on a node means also waiting on whatever
        // that node waits for.
        return existingNode.isSuccessorOf.isEmpty() &&
               existingNode.nodesToWaitForIndependence.stream().allMatch(this::isIndependent);
    }

    private GraphNode getExisting(T value)
    {
        if (!contains(value))
        {
            // Every edge and wait operation requires both nodes to have been added first.
            throw new IllegalArgumentException(value + " doesn't exist!");
        }
        return nodes.get(value);
    }
}
