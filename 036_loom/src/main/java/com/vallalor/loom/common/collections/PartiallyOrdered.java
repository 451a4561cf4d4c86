package com.vallalor.loom.common.collections;

import java.util.Collection;

/**
 * getNumInputs must equal how many distinct nodes list this one in getNext.
 */
public interface PartiallyOrdered<NodeT extends PartiallyOrdered>
{
    /**
     * The other nodes that get this node as an input.
     */
    Collection<NodeT> getNext();

    /**
     * The number of nodes that are inputs to this node.
     */
    int getNumInputs();
}
