/*
 * Attaches SQL commands to run before and after a database write. For a write-to-database node
 * whose entity is already materialized, it finds the node's frontend results and, when they carry
 * output SQL commands, copies any non-empty pre and post command arrays into a rebuilt
 * materialized entity. The rebuilt model, or the unchanged one when no commands were added, goes
 * to the next semantic. The enableCustomSqlGrouping feature flag chooses between a plain id lookup
 * and one that also searches by node path.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntityBuilder;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operationHelpers.OutputSqlCommands;
import com.vallalor.loom.utils.NodeFinder;

import java.util.Map;
import java.util.Objects;

/**
 * This class manages write to DB node in batch mode
 */
public class WriteToDBNodeBatchModeSemantics extends ChainingSemantic {

    /**
     * Frontend results keyed by node id, read to find the node's output SQL commands.
     */
    private final Map<String, FrontendResults<?>> resultsMap;

    public WriteToDBNodeBatchModeSemantics(Map<String, FrontendResults<?>> resultsMap, SemanticsTransform next) {
        super(next);
        this.resultsMap = resultsMap;
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel,
                                       PrecompiledNode precompiledNode, final FlowEditSession flowEditSession) {
        if (precompiledNode.getOriginalNode() instanceof WriteToDatabase) {
            final WriteToDatabase writeToDatabase = (WriteToDatabase) precompiledNode.getOriginalNode();
            final Entity entity = logicalModel.getEntity();
            // Entities that are not yet materialized are left alone, since the commands are set
            // only on a materialized entity's builder.
            if (entity instanceof MaterializedEntity materializedEntity) {
                final MaterializedEntityBuilder materializedEntityBuilder = materializedEntity.toBuilder();
                FrontendResults<?> outputFrontendresults;
                // Records whether the builder changed, so an entity with no new commands is not
                // rebuilt.
                boolean addedCommands = false;
                // With the flag off, only the top-level map is consulted by node id, with no
                // path-based search.
                if (FeatureFlags.isFeatureFlagEnabled("enableCustomSqlGrouping")) {
                    outputFrontendresults = lookupFrontendResults(precompiledNode);
                } else {
                    outputFrontendresults = resultsMap.get(precompiledNode.getId());
                }
                if (Objects.nonNull(outputFrontendresults) &&
                        outputFrontendresults.nodeInfo instanceof OutputSqlCommands) {
                    // Populate pre/post commands
                    final String[] preOutputCommands = ((OutputSqlCommands) outputFrontendresults
                            .nodeInfo).getPreOutputCommands();
                    // Null or empty arrays are skipped and do not count as added commands.
                    if (preOutputCommands != null && preOutputCommands.length > 0) {
                        materializedEntityBuilder.setPreMaterializationCommands(preOutputCommands);
                        addedCommands = true;
                    }
                    final String[] postOutputCommands = ((OutputSqlCommands) outputFrontendresults
                            .nodeInfo).getPostOutputCommands();
                    if (postOutputCommands != null && postOutputCommands.length > 0) {
                        materializedEntityBuilder.setPostMaterializationCommands(postOutputCommands);
                        addedCommands = true;
                    }
                }
                // If neither array had entries, the original model falls through to the final call
                // below.
                if (addedCommands) {
                    MaterializedEntity updatedMaterializedEntity = materializedEntityBuilder.build();
                    LogicalModel retVal = new LogicalModel(updatedMaterializedEntity);
                    return next.applySemantics(outputNamespace, retVal,
                            precompiledNode, flowEditSession);
                }
            }
        }
        return next.applySemantics(outputNamespace, logicalModel, precompiledNode,
                flowEditSession);
    }

    /**
     * Tries the node id in the top-level map first; when absent and the node has a path,
     * NodeFinder searches the results by that path, and with no path the lookup returns null.
     */
    private FrontendResults<?> lookupFrontendResults(PrecompiledNode precompiledNode) {
        FrontendResults<?> results = resultsMap.get(precompiledNode.getId());
        if (null != results) {
            return results;
        }
        if (null == precompiledNode.getNodePath()){
            return null;
        }
        return NodeFinder.findFrontendResults(precompiledNode.getNodePath(),
                resultsMap);
    }
}
