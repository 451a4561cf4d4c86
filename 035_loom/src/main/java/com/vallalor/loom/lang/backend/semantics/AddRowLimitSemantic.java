/*
 * A node gets the limit only when three things hold: the set of selected paths is non-null, the
 * node has an original node that is not of input type, and its path is in that set. Entities that
 * are PhysicalEntity instances are left alone. Unlike the cell-unit semantic, this one sets the
 * limit even when the entity already has one.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Set;

/**
 * Centralized semantic that adds a fixed row limit to the selected non-input nodes.
 */
public class AddRowLimitSemantic extends ChainingSemantic {

    /**
     * Paths of the selected nodes; when null, no node receives a limit.
     */
    final Set<NodePath> nodesToRunTo;
    /**
     * Copied into the entity's builder as is, replacing any row limit the entity already had.
     */
    final Long limit;

    public AddRowLimitSemantic(SemanticsTransform next, Set<NodePath> nodesToRunTo, Long limit) {
        super(next);
        this.nodesToRunTo = nodesToRunTo;
        this.limit = limit;
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        LogicalModel currModel = logicalModel;

        if (nodesToRunTo != null) {
            Node originalNode = precompiledNode.getOriginalNode();
            //Set the row limit for the node
            if (originalNode != null && originalNode.getBaseType() != NodeBaseType.input) {
                NodePath nodePath = precompiledNode.getNodePath();
                if (nodesToRunTo.contains(nodePath)) {
                    Entity currEntity = currModel.getEntity();
                    //Physical entities are left unchanged
                    if (!(currEntity instanceof PhysicalEntity)) {
                        currEntity = currEntity.toBuilder().setRowLimit(limit).build();
                        currModel = new LogicalModel(currEntity);
                    }
                }
            }
        }

        return next.applySemantics(outputNamespace, currModel, precompiledNode, flowEditSession);
    }
}
