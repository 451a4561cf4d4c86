/*
 * Resolves the frontend results recorded for the current node by walking its node path through
 * nested result maps. When those results came from a full domain analysis, it narrows the incoming
 * entity to the analysed field names and materializes the result ephemerally to the cache. In
 * every case the logical model, replaced or not, is handed to the next semantic, so this step
 * changes the model but does not stop the chain.
 */
package com.vallalor.loom.lang.backend.semantics;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.ContainerFrontendResults;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.interactionOps.EntityTransformer;
import com.vallalor.loom.lang.interactionOps.FieldInfo;
import com.vallalor.loom.lang.operations.GetFullDomainAnalysisCompiler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Narrows the entity to the fields selected by a full domain analysis and materializes the result to the cache.
 */
public class SelectFieldFromSourceSemantic extends ChainingSemantic {
    /**
     * Top-level map from node id to frontend results; container results supply a nested map that
     * is used for the next path part.
     */
    private final Map<String, FrontendResults<?>> resultsMap;
    private final Materializer materializer;
    private final ExpressionCompiler fedExprCompiler;

    public SelectFieldFromSourceSemantic(Map<String, FrontendResults<?>> resultsMap, CacheOperation cacheOperation,
                                         ExpressionCompiler fedExprCompiler, SemanticsTransform next) {
        super(next);
        // Each instance builds and keeps its own Materializer over the given cache operation.
        materializer = new Materializer(cacheOperation);
        this.resultsMap = resultsMap;
        this.fedExprCompiler = fedExprCompiler;
    }

    @Override
    public LogicalModel applySemantics(String outputNamespace, LogicalModel logicalModel, PrecompiledNode precompiledNode,
                                       final FlowEditSession flowEditSession) {

        LogicalModel retVal = logicalModel;

        FrontendResults nodeResults = null;
        Map<String, FrontendResults<?>> resultsMapIter = resultsMap;
        // Each path part is looked up in the current map, and after a container the lookups move
        // into its nested map. For example, path a/b finds a at top level, then b inside a's map.
        // A missing part or an empty path leaves nodeResults null.
        for (String currId : precompiledNode.getNodePath().getPathParts()) {
            nodeResults = resultsMapIter.get(currId);
            if (nodeResults == null) {
                break;
            }
            if (nodeResults instanceof ContainerFrontendResults) {
                resultsMapIter = ((ContainerFrontendResults) nodeResults).frontendContext.getFrontendResultsMap();
            }
        }

        // Without a full domain analysis result, the model passes through unchanged and nothing is
        // materialized.
        if (nodeResults != null && nodeResults.nodeInfo instanceof GetFullDomainAnalysisCompiler.InternalStructure) {
            final GetFullDomainAnalysisCompiler.InternalStructure results =
                    (GetFullDomainAnalysisCompiler.InternalStructure) nodeResults.nodeInfo;
            retVal = new LogicalModel(
                    addSelectionOverField(logicalModel.getEntity(),
                            results.getFieldInfos(),
                            results.getEndpoint()));
            // Materialization runs even when column selection fell back to the original entity.
            retVal = materializer.materializeToCache(retVal, precompiledNode,
                    MaterializationLevel.ephemerallyWritten, flowEditSession);
        }
        return next.applySemantics(outputNamespace, retVal, precompiledNode, flowEditSession);
    }

    private Entity addSelectionOverField(Entity entity, List<FieldInfo> fieldInfos, OutputEndpoint endpoint) {
        try {
            // Only the field names from the analysis are used, in their list order; any exception
            // from the selection leaves the entity as it was.
            return EntityTransformer.selectColumns(endpoint, entity,
                    fieldInfos.stream().map(fieldInfo -> fieldInfo.fieldName).collect(Collectors.toList()),
                    fedExprCompiler);
        } catch (Exception e) {
            // Fall back to the unmodified entity if the columns cannot be selected
            return entity;
        }
    }
}
