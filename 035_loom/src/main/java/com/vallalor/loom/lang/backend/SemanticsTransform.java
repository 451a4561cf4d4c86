package com.vallalor.loom.lang.backend;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

/**
 * Contains transforms applied to {@link LogicalModel}s on the way to execution.
 */
public interface SemanticsTransform
{
    /**
     * Contains the model changes associated with how the logical model is translated to a collection of database
     * blocks during execution. For example, this will introduce {@link LogicalModel}s for relations like
     * materializations as well as {@link com.vallalor.loom.lang.transaction.ExtractLogicalModel}s for modifying
     * relations.
     * @param nodeId The id of the node which created the logical model.
     * @param logicalModelBeforeTransform The logical model in the Prep graph, before any transform has been applied to
     *                                    translate the model for execution.
     * @param precompiledNode The precompiledNode associated with information for the given logical model.
     * @param editSession The associated FlowEditSession for current flow edit operation.
     * @return A compiled model that transformed in the way necessary for execution.
     */
    LogicalModel applySemantics(String nodeId,
                                LogicalModel logicalModelBeforeTransform,
                                PrecompiledNode precompiledNode,
                                FlowEditSession editSession);
}
