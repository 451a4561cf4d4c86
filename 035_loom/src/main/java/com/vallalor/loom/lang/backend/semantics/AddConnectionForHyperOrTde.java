/*
 * For output nodes whose frontend results describe a Hyper or TDE write, builds a physical
 * connection to the written files and swaps a materialized entity for a modelling entity built on
 * the entity beneath it. The node's results are looked up by node path in the results map given at
 * construction. Nodes without results keep their model unchanged. Every model, changed or not, is
 * then handed to the next semantic in the chain.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.connection.DataEngineConnection;
import com.vallalor.loom.connection.HyperConnection;
import com.vallalor.loom.doc.fileformat.future.modelling.ModellingOutput;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operations.WriteToHyperCompiler;
import com.vallalor.loom.lang.operations.WriteToTdeCompiler;
import com.vallalor.loom.utils.NodeFinder;

import java.util.Map;

public class AddConnectionForHyperOrTde extends ChainingSemantic {

    /**
     * Table name handed to every Hyper connection this semantic builds.
     */
    private static final String HYPER_EXTRACT_TABLE_NAME = "Extract";
    /**
     * Frontend results keyed by string; NodeFinder searches this map using the node's path, and
     * the map is only read here.
     */
    private final Map<String, FrontendResults<?>> resultsMap;

    public AddConnectionForHyperOrTde(
            Map<String, FrontendResults<?>> resultsMap,
            SemanticsTransform next) {
        super(next);
        this.resultsMap = resultsMap;
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace,
                                       LogicalModel logicalModel,
                                       PrecompiledNode precompiledNode,
                                       FlowEditSession flowEditSession) {
        LogicalModel retVal = logicalModel;

        // Do specialized work for output nodes
        NodePath precompiledNodePath = precompiledNode.getNodePath();
        FrontendResults<?> nodeResults =
                NodeFinder.findFrontendResults(precompiledNodePath, resultsMap);
        // Once results exist the model is always rebuilt. If the node info is neither write
        // structure, or is not valid, physicalModel and modellingOutput stay null and are passed
        // on as null.
        if (nodeResults != null) {
            Entity curEntity = logicalModel.getEntity();
            PhysicalModel physicalModel = null;
            ModellingOutput modellingOutput = null;

            if (nodeResults.nodeInfo instanceof WriteToHyperCompiler.InternalStructure) {
                WriteToHyperCompiler.InternalStructure results = (WriteToHyperCompiler.InternalStructure)nodeResults.nodeInfo;
                if (results.isValid()) {
                    modellingOutput = results.getModellingOutput();
                    // The TDS path is optional and becomes null when no TDS output is set. The
                    // Hyper output file is read without a null check, so a valid structure must
                    // supply it.
                    physicalModel = HyperConnection.getConnectionForHyper(
                            HYPER_EXTRACT_TABLE_NAME,
                            results.getTdsOutput() != null ? results.getTdsOutput().getAbsolutePath() : null,
                            results.getHyperOutputFile().getAbsolutePath(),
                            true);
                }
            }
            else if (nodeResults.nodeInfo instanceof WriteToTdeCompiler.InternalStructure) {
                WriteToTdeCompiler.InternalStructure results = (WriteToTdeCompiler.InternalStructure)nodeResults.nodeInfo;
                if (results.isValid()) {
                    modellingOutput = results.getModellingOutput();
                    // Both the TDE and TDS files are read without null checks, so a valid TDE
                    // structure must carry both.
                    physicalModel = DataEngineConnection.getConnectionForTdeFile(
                            results.getTdeOutput().getAbsolutePath(),
                            results.getTdsOutput().getAbsolutePath());
                }
            }
            // A non-materialized entity is kept as it is; only the model around it is recreated.
            if (curEntity instanceof MaterializedEntity) {
                // Replace the materialization with an entity for modelling the output
                curEntity = MaterializedEntity.createEntityForModelling(
                        ((MaterializedEntity)curEntity).getPrevious(),
                        physicalModel,
                        modellingOutput,
                        OutputOperationType.outputOperationTypeCreate);
            }
            retVal = new LogicalModel(curEntity);
        }

        // Runs for every node, so later semantics see either the original model or the rebuilt
        // one.
        return next.applySemantics(outputNamespace, retVal, precompiledNode, flowEditSession);
    }

}
