package com.vallalor.loom.lang.backend;

import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

/**
 * Based on end goal of the operation model, decide on whether to materialize for given node or leave the logical model
 * for consumption later.
 */
public class SimpleExecutionSemantics implements ExecutionSemantics
{
    /**
     * Shared instance. The class holds no state.
     */
    public static final SimpleExecutionSemantics INSTANCE = new SimpleExecutionSemantics();

    /**
     * @return the type of materialization required by the given node.
     */
    @Override
    public MaterializationLevel shouldMaterialize(PrecompiledNode precompiledNode)
    {
        // The node's serialize flag alone decides. Every other node gets no materialization.
        if (precompiledNode.getOriginalNode().isSerialize())
        {
            return MaterializationLevel.serialization;
        }
        else
        {
            return MaterializationLevel.none;
        }
    }
}
