package com.vallalor.loom.common.collections;

import com.google.common.collect.Maps;
import com.google.common.collect.Queues;

import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Runs each node once all its inputs have arrived, upstream before downstream.
 */
public class PartiallyOrderedIterator
{
    /**
     * This runs the runnable on a set of N objects that are partially ordered w.r.t their nodes
     * (the node used for partial ordering is the NodeT).
     * @param startNodes the "source" of the nodes in the graph to traverse
     * @param iterator the iteree to traverse the graph
     * @param initialPayload the initial state for the iteree - this simplifies code needing to specify multiple inputs
     * @param <NodeT> The type of the nodes in the graph (both the source and linked nodes).
     * @param <PayloadT> The type of the payload state (passed in and out of the iteree).
     * @return A map that contains the results of the iteree over the nodes
     */
    public static<NodeT extends PartiallyOrdered<NodeT>, PayloadT> Map<NodeT, PayloadT> iteratePartialOrdering(
        Collection<NodeT> startNodes, PartiallyOrderedIteree<NodeT, PayloadT> iterator, Map<NodeT, PayloadT> initialPayload)
    {
        // Holds results only for nodes with no next nodes.
        Map<NodeT, PayloadT> retVal = new HashMap<>();
        Deque<NodeT> readyNodes = Queues.newArrayDeque();
        IdentityHashMap<NodeT, Map<NodeT, PayloadT>> nodeState = new IdentityHashMap<>();

        for (NodeT start : startNodes)
        {
            // Initial payload entries count as inputs. A start node runs at once when they already
            // cover getNumInputs.
            Map<NodeT, PayloadT> currState = nodeState.computeIfAbsent(start, (node) -> Maps.newHashMapWithExpectedSize(node.getNumInputs()));
            currState.putAll(initialPayload);
            if(start.getNumInputs() <= currState.size())
            {
                readyNodes.add(start);
            }
        }

        while(!readyNodes.isEmpty())
        {
            NodeT currNodeToProcess = readyNodes.removeFirst();
            // Null only if a node was queued twice, such as a duplicate start node; it then gets
            // initialPayload.
            Map<NodeT, PayloadT> args = nodeState.remove(currNodeToProcess);
            PayloadT result = iterator.run(currNodeToProcess, (args != null ? args : initialPayload));

            Collection<NodeT> nextNodes = currNodeToProcess.getNext();

            if(nextNodes.isEmpty())
            {
                retVal.put(currNodeToProcess, result);
            }
            else
            {
                for(NodeT next : nextNodes)
                {
                    Map<NodeT, PayloadT> currState = nodeState.computeIfAbsent(next,
                            (node) -> Maps.newHashMapWithExpectedSize(node.getNumInputs()));
                    currState.put(currNodeToProcess, result);
                    // The exact match queues a node once, on its last input. Nodes whose inputs
                    // never all arrive are never run and get no result.
                    if(next.getNumInputs() == currState.size())
                    {
                        readyNodes.add(next);
                    }
                }
            }
        }
        return retVal;
    }
}
