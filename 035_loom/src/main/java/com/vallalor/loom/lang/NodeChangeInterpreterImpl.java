package com.vallalor.loom.lang;

import com.vallalor.loom.exceptions.InvalidNodeReferenceException;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.EntityWalker;
import com.vallalor.loom.lang.backend.entityTransforms.MaterializedEntityFinder;
import com.vallalor.loom.lang.frontend.ContainerFrontendResults;
import com.vallalor.loom.lang.frontend.FrontendContext;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operations.AggregateCompiler;
import com.vallalor.loom.lang.operations.ContainerCompiler;
import com.vallalor.loom.lang.operations.InputNodeAnalysisCompiler;
import com.vallalor.loom.lang.operations.InputNodeCompiler;
import com.vallalor.loom.lang.operations.NodeCompiler;
import com.vallalor.loom.lang.operations.SimpleJoinAnalysisCompiler;
import com.vallalor.loom.lang.operations.SimpleJoinCompiler;
import com.vallalor.loom.lang.operations.SimpleUnionCompiler;
import com.vallalor.loom.lang.operations.SuperNodeCompiler;
import com.vallalor.loom.lang.operations.UnpivotCompiler;
import com.vallalor.loom.utils.NodeFinder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodeChangeInterpreterImpl implements NodeChangeInterpreter {

    private final FrontendContext frontendContext;
    private final Set<NodePath> nodesToRunTo;
    private final NodePath prevNode;
    /**
     * Shared by all targets in run(). Each target replaces the entry per namespace with put, and
     * its removals apply to every namespace already present.
     */
    private final Map<String, Set<String>> unchangedColumns = new HashMap<>();

    public NodeChangeInterpreterImpl(Set<NodePath> nodesToRunTo, NodePath prevNode, FrontendContext frontendContext) {
        this.nodesToRunTo = nodesToRunTo;
        this.prevNode = prevNode;
        this.frontendContext = frontendContext;
    }

    /**
     * For every node to run to, collects per namespace the columns that stay unchanged between the previous
     * node and that node, using the {@code NodeChangeInfo} of the nodes in between.
     * Does nothing when there is no previous node.
     */
    public void run() throws InvalidNodeReferenceException {
        if (prevNode == null) {
            return;
        }
        // Each target is compared with prevNode on its own, writing into the same map.
        for (NodePath curr : nodesToRunTo) {
            buildNodeColumnChange(prevNode, curr);
        }
    }

    /**
     * This method returns null if no unchanged columns were collected, or if the unchanged column set
     * of any namespace is empty.
     */
    @Override
    public Map<String, Set<String>> getUnchangedColumns() {
        // An empty map is reported as null. Callers therefore get either null or a map with no
        // empty set.
        if (unchangedColumns == null || unchangedColumns.size() == 0) {
            return null;
        }
        // check if any of the unchanged column set is empty for a namespace. If so, make
        // the complete unchangedColumn set null
        for (Set<String> unchangedCols : unchangedColumns.values()) {
            // For example, {"a": {x}, "b": {}} gives null.
            if (unchangedCols.size() == 0) {
                return null;
            }
        }
        return unchangedColumns;
    }

    private void buildNodeColumnChange(NodePath start, NodePath end) throws InvalidNodeReferenceException {
        buildNodeColumnChangeFromFrontendResults(start, end);
    }

    /**
     * Confirm that cached intermediate node results can be used from previous execution.
     * <p>
     * The previous result unit must exist, must not be a root and must have a cache entity. Every current result
     * unit's cache entity must then either be materialized at output level or match one of the materialized
     * entities of the previous result by hash.
     */
    public static boolean verifyCacheForColumnChanges(Set<ExecutionUnit> currResultUnits, Set<ExecutionUnit> prevNodeResultUnits) {
        // With no previous result unit there is nothing to reuse.
        if (prevNodeResultUnits == null || prevNodeResultUnits.size() == 0) {
            return false;
        }

        // Exactly one previous unit is expected. With assertions off, only the first one from
        // iteration is used.
        assert (prevNodeResultUnits.size() == 1);

        ExecutionUnit prevNodeResultUnit = prevNodeResultUnits.iterator().next();

        Entity prevNodeCacheEntity = getNodeCacheEntity(prevNodeResultUnit);

        // A previous unit that is a root is never reused.
        if (prevNodeCacheEntity == null || prevNodeResultUnit.isRoot()) {
            return false;
        }

        MaterializedEntityFinder entityFinder = new MaterializedEntityFinder();
        // Collects every materialized entity reachable from the previous cache entity, for hash
        // matching below.
        EntityWalker.walkEntity(prevNodeCacheEntity, entityFinder);
        List<MaterializedEntity> prevNodeMaterializedEntities = entityFinder.getMaterializedEntities();

        for (ExecutionUnit currNodeResultUnit : currResultUnits) {
            if (prevNodeCacheEntity == null) {
                return false;
            }

            // Each current unit must yield a MaterializedEntity, or the cast fails.
            MaterializedEntity currNodeCacheEntity = (MaterializedEntity) getNodeCacheEntity(currNodeResultUnit);
            // Output-level entities pass without a hash match. One failing unit rejects the whole
            // cache, and an empty currResultUnits gives true.
            if (currNodeCacheEntity.getMaterializationLevel() == MaterializationLevel.output || prevNodeMaterializedEntities.stream().anyMatch(entity -> entity.getHash().equals(currNodeCacheEntity.getHash()))) {
                continue;
            } else {
                return false;
            }
        }
        return true;

    }

    private static Entity getNodeCacheEntity(ExecutionUnit resultUnit) {
        if (resultUnit != null) {
            // The cached entity is preferred over the analysis model's entity. A null unit gives
            // null.
            return resultUnit.getCachedEntity() != null ? resultUnit.getCachedEntity() : resultUnit.getAnalysisModel().getEntity();
        }
        return null;
    }

    private void buildNodeColumnChangeFromFrontendResults(NodePath start, NodePath end) throws InvalidNodeReferenceException {

        Map<String, PrecompiledNode> nodeMap = frontendContext.getPreCompiledNodeMap();

        Set<NodePath> nodePaths = null;
        PrecompiledNode precompiledStartNode = NodeFinder.findNode(start, nodeMap);

        if (precompiledStartNode == null) {
            throw new InvalidNodeReferenceException(new ServerStatusInfo(new TableauErrorCode(-1735091967), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND), start);
        }

        // When end lies inside the start container, only the container's children for the null
        // namespace are used instead of the path difference.
        if (precompiledStartNode.getNodeCompiler() instanceof ContainerCompiler && start.isChild(end)) {
            nodePaths = FlowPathFinder.findAllSubNodes(precompiledStartNode, null);
        } else {
            nodePaths = FlowPathFinder.findNodesThatWillRunBetweenNodes(start, end, nodeMap);
        }

        // Null comes only from findNodesThatWillRunBetweenNodes, when the two nodes share no
        // running nodes. The map is then left as it was.
        if (nodePaths == null) {
            // The two nodes are not connected, so the change between them can't be determined.
            return;
        }

        buildUnchangedColumns(start, end, nodePaths);
    }

    private void buildUnchangedColumns(NodePath start, NodePath end, Set<NodePath> nodePaths) {

        // start and end to be included even if they are not present as a part of the node paths.
        Set<NodePath> nodePathsIncludingStartAndEnd = new HashSet<>(nodePaths);
        nodePathsIncludingStartAndEnd.add(start);
        nodePathsIncludingStartAndEnd.add(end);

        // Check if there are nodes that invalidate all unchanged columns.
        if (hasTotalInvalidationNode(nodePathsIncludingStartAndEnd)) {
            // Returns before any entry is written for this target, so entries from earlier targets
            // stay.
            return;
        }

        // Start from the output types of the previous node.
        FrontendResults frontendResults = frontendContext.lookupResultsForNode(start);

        Map<String, TypeEnvironment> typeEnvironments = frontendResults.outputTypes.typeEnvironments;

        if (frontendResults instanceof ContainerFrontendResults) {
            boolean allNodesInsideSameContainer = true;
            for (NodePath node : nodePaths) {
                // Only start itself or nodes under it count. Any other path means the flow leaves
                // the start container.
                if (node.equals(start) || start.isChild(node)) {
                    continue;
                } else {
                    allNodesInsideSameContainer = false;
                    break;
                }
            }

            if (allNodesInsideSameContainer) {
                // All nodes are inside the start container.
                // In this case, the unchanged columns are essentially the input types.
                typeEnvironments = frontendResults.inputTypes.typeEnvironments;
            }
        }

        // Store the initial unchanged columns
        for (Map.Entry<String, TypeEnvironment> entry : typeEnvironments.entrySet()) {
            // Each namespace starts with every column name in its type environment.
            Set<String> initialUnchangedColumns = new HashSet<>();
            String namespace = entry.getKey();
            TypeEnvironment typeEnvironment = entry.getValue();
            initialUnchangedColumns.addAll(typeEnvironment.getTypes().keySet());
            unchangedColumns.put(namespace, initialUnchangedColumns);
        }

        // Iterate over all the nodes paths to remove the columns that have changed.
        for (NodePath node : nodePaths) {
            FrontendResults nodeFrontendResults = frontendContext.lookupResultsForNode(node);

            // Container nodes remove no columns themselves.
            if (nodeFrontendResults instanceof ContainerFrontendResults) {
                // Just pass through for this node and move ahead.
                continue;
            }

            NodeChangeInfo nodeChangeInfo = nodeFrontendResults.nodeChangeInfo;

            for (Set<String> currUnchangedColumns : unchangedColumns.values()) {
                if (nodeChangeInfo == null || nodeChangeInfo.getChangedColumn() == null) {
                    // The changes of this node are unknown, hence we cannot rely on the previous node for any saving on cache.
                    currUnchangedColumns.clear();
                    // One empty set already makes the whole result unusable.
                    break;
                } else {
                    // For example, {a,b,c} minus the changed {b} leaves {a,c}. The changed columns
                    // are removed from every namespace, because NodeChangeInfo is not split by
                    // namespace.
                    currUnchangedColumns.removeAll(nodeChangeInfo.getChangedColumn());
                }
            }
        }


        // At this point, we've got the columns that have not changed broken down by namespace.
        for (Map.Entry<String, Set<String>> entry : unchangedColumns.entrySet()) {
            String namespace = entry.getKey();
            Set<String> finalUnchangedColumns = entry.getValue();
            unchangedColumns.put(namespace, finalUnchangedColumns);
        }
    }

    /**
     * True if any given node, start and end included, has one of the compiler types listed below.
     */
    private boolean hasTotalInvalidationNode(Set<NodePath> nodesToCheck) {

        Map<String, PrecompiledNode> nodeMap = frontendContext.getPreCompiledNodeMap();
        for (NodePath node : nodesToCheck) {

            PrecompiledNode precompiledNode = NodeFinder.findNode(node, nodeMap);
            // Every path is expected to resolve in the node map.
            assert(precompiledNode != null);

            // Any of these node types invalidates the set entirely.
            NodeCompiler nodeCompiler = precompiledNode.getNodeCompiler();
            if (nodeCompiler instanceof InputNodeCompiler ||
                    nodeCompiler instanceof InputNodeAnalysisCompiler ||
                    nodeCompiler instanceof SimpleJoinCompiler ||
                    nodeCompiler instanceof SimpleJoinAnalysisCompiler ||
                    nodeCompiler instanceof SimpleUnionCompiler ||
                    nodeCompiler instanceof UnpivotCompiler ||
                    nodeCompiler instanceof AggregateCompiler ||
                    nodeCompiler instanceof SuperNodeCompiler) {
                return true;
            }
        }
        return false;
    }
}
