/*
 * Applies sampling limits only to nodes whose original document node has the input base type. It
 * walks the entity with an InputEntitySamplingUpdater built from the limits held since
 * construction and wraps the returned entity in a new model. Nodes of any other type, and
 * precompiled nodes without an original node, pass their model through unchanged before the next
 * semantic runs.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.api.utils.EntityWalker;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.backend.entityTransforms.InputEntitySamplingUpdater;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

/**
 * Applies the configured sampling limits to the entities of input nodes.
 */
public class AddInputNodeRowLimitSemantic extends ChainingSemantic {
    private final SamplingLimits samplingLimits;

    public AddInputNodeRowLimitSemantic(SemanticsTransform next, SamplingLimits samplingLimits) {
        super(next);
        this.samplingLimits = samplingLimits;
    }

    /**
     * Creates a new updater on each call instead of keeping one in a field, and wraps whatever
     * entity the walk returns in a new model.
     */
    private LogicalModel applyRowLimits(Entity currEntity) {
        InputEntitySamplingUpdater inputEntitySamplingUpdater = new InputEntitySamplingUpdater(samplingLimits);
        Entity updatedEntity = EntityWalker.walkEntity(currEntity, inputEntitySamplingUpdater);

        return new LogicalModel(updatedEntity);
    }

    @Override
    public LogicalModel applySemantics(
            String outputNamespace,
            LogicalModel logicalModel,
            PrecompiledNode precompiledNode,
            FlowEditSession flowEditSession) {
        LogicalModel currModel = logicalModel;

        Node originalNode = precompiledNode.getOriginalNode();
        // The null check is needed because a precompiled node may have no original node; such
        // nodes are treated as non-input.
        if (originalNode != null && originalNode.getBaseType() == NodeBaseType.input) {
            Entity currEntity = currModel.getEntity();
            currModel = applyRowLimits(currEntity);
        }

        return next.applySemantics(outputNamespace, currModel, precompiledNode, flowEditSession);
    }
}
