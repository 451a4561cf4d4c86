package com.vallalor.loom.common.collections;

import java.util.Map;

/**
 * inputs maps each upstream node to its result; start nodes also get the initial payload entries.
 */
public interface PartiallyOrderedIteree<NodeT, PayloadT>
{
    /**
     * The logic to run for node. The result of this call is passed along to all linked downstream objects
     * in the partially ordered collection.
     */
    PayloadT run(NodeT node, Map<NodeT, PayloadT> inputs);
}
