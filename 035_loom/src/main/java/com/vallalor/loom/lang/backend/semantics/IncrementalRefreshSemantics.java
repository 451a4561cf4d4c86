/*
 * Only nodes that the NodesToRun object accepts are changed. For input nodes among them, the
 * entity tree is walked with a listener that rewrites the incremental config of each
 * PhysicalEntity. To fill in a max-output strategy, the listener looks up the output node by its
 * id in the shared results map and reads its IncrementalControl. Accepted nodes that are not input
 * nodes get a new model around the same entity. Nodes that are not accepted pass through
 * unchanged, and every model then goes to the next semantic.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.IncrementalConfig;
import com.vallalor.loom.lang.api.logicalmodel.IncrementalMaxOutputStrategy;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;
import com.vallalor.loom.lang.api.utils.EntityWalker;
import com.vallalor.loom.lang.backend.NodesToRun;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operationHelpers.IncrementalControl;
import com.vallalor.loom.utils.NodeFinder;

import java.util.Map;

/**
 * For input nodes that the NodesToRun object marks to run incrementally, activates the
 * incremental config of their physical entities. For max-output strategies without a
 * connection, the output node's connection details are filled in.
 */
public class IncrementalRefreshSemantics extends ChainingSemantic {

    /**
     * When null, no node is treated as incremental and every model passes through unchanged.
     */
    private final NodesToRun nodesToRunIncrementally;
    private final Map<String, FrontendResults<?>> resultsMap;

    /**
     * Without a next semantic the chain ends at the no-op semantic supplied by the base class.
     */
    public IncrementalRefreshSemantics(NodesToRun nodesToRunIncrementally, Map<String, FrontendResults<?>> resultsMap) {
        this(null, nodesToRunIncrementally, resultsMap);
    }

    public IncrementalRefreshSemantics(SemanticsTransform next, NodesToRun nodesToRunIncrementally, Map<String, FrontendResults<?>> resultsMap) {
        super(next);
        this.nodesToRunIncrementally = nodesToRunIncrementally;
        this.resultsMap = resultsMap;
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode, FlowEditSession flowEditSession) {
        LogicalModel currModel = logicalModel;
        Entity currEntity = currModel.getEntity();

        if (nodesToRunIncrementally != null && nodesToRunIncrementally.shouldRun(precompiledNode.getNodePath())) {
            Node node = precompiledNode.getOriginalNode();
            //Look at input nodes
            if (node instanceof InputNode) {
                currEntity = EntityWalker.walkEntity(currEntity, new IncrementalRefreshInputListener());
            }
            // Reached for every accepted node, so a non-input node gets a new model around its
            // unchanged entity.
            currModel = new LogicalModel(currEntity);
        }

        return next.applySemantics(outputNamespace, currModel, precompiledNode, flowEditSession);
    }

    /**
     * A non-static inner class so that it can read the enclosing resultsMap during the walk.
     */
    private class IncrementalRefreshInputListener extends EntityListenerBase {
        @Override
        public Entity onPhysicalEntity(PhysicalEntity physicalEntity) {
            // Entities without an incremental config are returned as they are and never activated.
            if (physicalEntity.getIncrementalConfig() == null) {
                return physicalEntity;
            } else if (physicalEntity.getIncrementalConfig() instanceof IncrementalMaxOutputStrategy) {
                //Without a connection but with an output node, take the connection details from the output node
                IncrementalMaxOutputStrategy incrementalStrategy = (IncrementalMaxOutputStrategy)physicalEntity.getIncrementalConfig();
                // Details are filled in only when the strategy has neither a connection id nor
                // connection attributes and does name an output node. Any other max-output
                // strategy falls through to plain activation below.
                if (incrementalStrategy.getConnectionId() == null &&
                    incrementalStrategy.getConnectionAttributes() == null &&
                    incrementalStrategy.getOutputNodeId() != null) {
                    //Look up the output node to get its table name and connection
                    NodePath outputNodePath = NodePath.from(incrementalStrategy.getOutputNodeId());
                    FrontendResults<?> outputFrontendResults = NodeFinder.findFrontendResults(outputNodePath, resultsMap);
                    // If the output node is not found, or its info is not an IncrementalControl,
                    // nothing is filled in and the existing config is activated instead.
                    if (outputFrontendResults != null && outputFrontendResults.nodeInfo instanceof IncrementalControl) {
                        Connection outputConnection = ((IncrementalControl) outputFrontendResults.nodeInfo).getConnection();
                        // Attributes stay null when the output node has no connection; the
                        // connection id is still taken from the IncrementalControl.
                        Map<String, String> connectionAttr = outputConnection == null ? null : outputConnection.getConnectionAttributes();
                        // The control field, output node id, output field, input node name and
                        // wildcard union fields come from the old strategy. The output node name,
                        // table name, connection id and attributes come from the output node. The
                        // remaining two arguments are fixed at null and true.
                        incrementalStrategy = new IncrementalMaxOutputStrategy(
                                incrementalStrategy.getControlField(),
                                incrementalStrategy.getOutputNodeId(),
                                incrementalStrategy.getOutputField(),
                                incrementalStrategy.getInputNodeName(),
                                ((IncrementalControl) outputFrontendResults.nodeInfo).getOutputNodeName(),
                                ((IncrementalControl) outputFrontendResults.nodeInfo).getTableName(),
                                ((IncrementalControl) outputFrontendResults.nodeInfo).getConnectionId(),
                                connectionAttr,
                                null,
                                true,
                                incrementalStrategy.getWildcardUnionIncrementalFields());
                        // Returns early, so setShouldApplyIncremental below is not called on this
                        // rebuilt strategy.
                        return physicalEntity.toBuilder().setIncrementalConfig(incrementalStrategy).build();
                    }
                }
            }
            //Activate the existing incremental config
            IncrementalConfig newConfig = physicalEntity.getIncrementalConfig().setShouldApplyIncremental(true);
            return physicalEntity.toBuilder().setIncrementalConfig(newConfig).build();
        }
    }
}
