package com.vallalor.loom.lang.backend;

import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

/**
 * Lets each compilation mode choose how much of a node's output to materialize.
 */
public interface ExecutionSemantics
{
    /**
     * Determines if a given node is required to be fully materialized
     * or can just be pipelined
     */
    MaterializationLevel shouldMaterialize(PrecompiledNode nodePendingCompilation);
}
