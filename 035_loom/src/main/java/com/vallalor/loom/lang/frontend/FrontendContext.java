package com.vallalor.loom.lang.frontend;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.GlobalContext;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.operations.ContainsNodes;
import com.vallalor.loom.lang.operations.SuperNodeCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Passed between frontend passes
 */
public final class FrontendContext {

    NodePath path;

    FrontendCompilationStage compilationStage = FrontendCompilationStage.none;
    /**
     * Set of node IDs we've determined to be end nodes (have no downstream nodes)
     */
    Set<String> endNodes = new HashSet<>();

    /**
     * Map from input endpoint to the output endpoint it's connected to (may reside in a child flow)
     */
    Map<InputEndpoint, OutputEndpoint> inputToOutputMap;
    Map<String, PrecompiledNode> preCompiledNodeMap;

    /**
     * Holds input endpoints that have not yet been resolved to a given output endpoint
     */
    Map<OutputEndpoint, InputEndpoint> unresolvedInputs = new HashMap<>();

    /**
     * The node paths that we are running to
     */
    Set<NodePath> nodesToRunTo;

    /**
     * Metadata collective to be used for accessing catalog information
     */
    ConnectionMetadataProvider connectionMetadataProvider;

    /**
     * Allows for getting auth info when querying the data source
     */
    Optional<Authentication> authentication;

    GlobalContext globalContext;
    /**
     * Stores FrontendResults of the nodes at this level, keyed by node ID; container results lead to child contexts
     */
    Map<String, FrontendResults<?>> frontendResultsMap = new HashMap<>();

    /**
     * properties from the aggregator and other nodes that help downstream nodes compute results
     */
    FlowNodeProperties nodePropertiesPerNode = new FlowNodeProperties();

    /**
     * Passed along so that nodes can access their extensibility data
     */
    Provider<String, Map<String, String>> extensibilityProvider;

    /**
     * List of the errors found while compiling
     */
    List<LangUserException> errors;

    /**
     * List of the warnings found while compiling
     */
    List<LangUserException> warnings;

    /**
     * List of errors associated with a nodeID during compilation
     */

    ListMultimap<NodePath, LangUserException> nodeErrors;

    /**
     * Allows for the frontend to specify the nodes to run to during FrontEnd Compilation
     */
    List<RunToSpecifier> runToSpecifiers;

    /**
     * Builds a top-level context. The metadata and extensibility providers come from the global
     * context, so globalContext must not be null.
     */
    public FrontendContext(
        NodePath path,
        Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
        Map<String, PrecompiledNode> preCompiledNodeMap,
        List<LangUserException> errors,
        List<LangUserException> warnings,
        ListMultimap<NodePath, LangUserException> nodeErrors,
        List<RunToSpecifier> runToSpecifiers,
        Optional<Authentication> authentication,
        GlobalContext globalContext) {
        this.path = path;
        this.inputToOutputMap = inputToOutputMap;
        this.preCompiledNodeMap = preCompiledNodeMap;
        this.connectionMetadataProvider = globalContext.getConnectionMetadataProvider();
        this.extensibilityProvider = globalContext.getExtensibilityProvider();
        this.errors = errors;
        this.warnings = warnings;
        this.nodeErrors = nodeErrors;
        this.runToSpecifiers = runToSpecifiers;
        this.authentication = authentication;
        this.globalContext = globalContext;
    }

    /**
     * Builds a child context for a nested flow. The errors, warnings and nodeErrors collections
     * are the outer context's own instances, so anything recorded here is visible to the outer
     * context. Authentication, globalContext and runToSpecifiers are not carried over, so their
     * getters return null on a context built this way.
     */
    public FrontendContext(
        NodePath path,
        Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
        Map<String, PrecompiledNode> preCompiledNodeMap,
        FrontendContext outerContext) {
        this.path = path;
        this.inputToOutputMap = inputToOutputMap;
        this.preCompiledNodeMap = preCompiledNodeMap;
        this.connectionMetadataProvider = outerContext.connectionMetadataProvider;
        this.extensibilityProvider = outerContext.extensibilityProvider;
        this.errors = outerContext.errors;
        this.warnings = outerContext.warnings;
        this.nodeErrors = outerContext.nodeErrors;
    }

    /**
     * Has no endpoint or precompiled-node maps, so those getters return null. Error collections
     * start empty and are owned by this context alone.
     */
    public FrontendContext() {
        this.inputToOutputMap = null;
        this.preCompiledNodeMap = null;
        this.errors = new ArrayList<>();
        this.warnings = new ArrayList<>();
        this.extensibilityProvider = new ExtensibilityProvider(Collections.emptyMap());
        this.connectionMetadataProvider = null;
        this.nodeErrors = ArrayListMultimap.create();
    }

    public Map<InputEndpoint, OutputEndpoint> getInputToOutputMap() {
        return inputToOutputMap;
    }

    public Map<String, PrecompiledNode> getPreCompiledNodeMap() {
        return preCompiledNodeMap;
    }

    public FlowNodeProperties getNodePropertiesPerNode() {
        return nodePropertiesPerNode;
    }

    public Map<OutputEndpoint, InputEndpoint> getUnresolvedInputs() {
        return unresolvedInputs;
    }

    public ConnectionMetadataProvider getConnectionMetadataProvider() {
        return connectionMetadataProvider;
    }

    public Provider<String, Map<String, String>> getExtensibilityProvider() {
        return extensibilityProvider;
    }

    public GlobalContext getGlobalContext() {
        return globalContext;
    }

    public Map<String, FrontendResults<?>> getFrontendResultsMap() {
        return frontendResultsMap;
    }

    /**
     * Merges into the properties already gathered at this level rather than replacing them.
     */
    public void addNodeProperties(FlowNodeProperties nodePropertiesPerNode) {
        this.nodePropertiesPerNode.add(nodePropertiesPerNode);
    }

    public void addError(LangUserException langUserException) {
        errors.add(langUserException);
    }

    public List<LangUserException> getErrors() {
        return errors;
    }

    /**
     * Any per-node error counts, including recoverable ones and debug warnings that have not been
     * removed yet.
     */
    public boolean hasErrors() {
        return !errors.isEmpty() || !nodeErrors.isEmpty();
    }

    public ListMultimap<NodePath, LangUserException> getAllNodeErrors() {
        return nodeErrors;
    }

    /**
     * A node path is included as soon as one of its errors is not recoverable. Paths with only
     * recoverable errors are left out.
     */
    public Set<NodePath> getNodesWithUnrecoverableErrors() {
        Set<NodePath> nodesWithUnrecoverableErrors = new HashSet<>();
        List<NodePath> nodePaths = new ArrayList<>(nodeErrors.keySet());
        for (NodePath nodePath : nodePaths) {
            for (LangUserException exception : nodeErrors.get(nodePath)) {
                if (!(exception).isRecoverableError()) {
                    nodesWithUnrecoverableErrors.add(nodePath);
                }
            }
        }
        return nodesWithUnrecoverableErrors;
    }
    /**
     Remove debug errors from errors list (including top level and per node).
     */
    public void removeDebugWarningsFromErrors() {
        // The filtered entries are put back into the existing multimap instead of assigning a new
        // one. Child contexts share this instance, so a new map would cut them off. Paths whose
        // only errors were debug warnings drop out of the keys.
        ListMultimap<NodePath, LangUserException> warningsRemoved = ArrayListMultimap.create();
        // remove debug warnings from nodeErrors
        List<NodePath> nodePaths = new ArrayList<>(nodeErrors.keySet());
        for (NodePath nodePath : nodePaths) {
            for (LangUserException exception : nodeErrors.get(nodePath)) {
                if (!(exception).isDebugWarning()) {
                    warningsRemoved.put(nodePath, exception);
                }
            }
        }

        // remove debug warnings from top level errors
        errors.removeIf(LangUserException::isDebugWarning);

        nodeErrors.clear();
        nodeErrors.putAll(warningsRemoved);
    }

    public void addNodeError(NodePath nodePath, LangUserException error) {
        nodeErrors.put(nodePath, error);
    }

    /**
     * Guava returns an empty live view for a missing key. Adding to the returned list adds to
     * nodeErrors.
     */
    public List<LangUserException> nodeErrors(NodePath nodeId) {
      List<LangUserException> retVal = nodeErrors.get(nodeId);

      return (retVal != null) ? retVal : ImmutableList.of();
    }

    /**
     * Look up the local FrontendResults for a given node path
     * @param nodePath
     * @return frontendResults or null if not found
     */
    public FrontendResults<?> lookupResultsForNode(NodePath nodePath) {
        // Each path part is looked up one level deeper. Container results switch to their child
        // context. The first non-container result is returned even if parts remain. For [a, b, c]
        // with a container and b a plain node, b's results are returned and c is ignored. An empty
        // path returns null.
        FrontendContext currContext = this;
        FrontendResults retVal = null;
        for (final String currId : nodePath.getPathParts()) {
            retVal = currContext.getFrontendResultsMap().get(currId);
            if (retVal == null) {
                return null;
            } else if (retVal instanceof ContainerFrontendResults) {
                currContext = ((ContainerFrontendResults) retVal).frontendContext;
            } else {
                return retVal;
            }
        }

        return retVal;
    }

    @Nullable
    public FrontendResults<?> lookupResultsForNodeId(String nodeId) {
        return getFrontendResultsMap().get(nodeId);
    }

    /**
     * Returns null both when the ID is absent and when its results are not a container.
     */
    public FrontendContext getChildContext(String nodeId) {
        FrontendResults results = getFrontendResultsMap().get(nodeId);
        if (results instanceof ContainerFrontendResults) {
            return ((ContainerFrontendResults) results).frontendContext;
        }

        return null;
    }

    /**
     * Returns the results map of the level that holds the last path part. For [a, b, c] that is
     * the map inside b's child context, which is reached through a's.
     */
    public Map<String, FrontendResults<?>> lookupFrontendResultsMapFromNodePath(NodePath nodePath) {
        if (nodePath.pathSize() == 1) {
            return this.getFrontendResultsMap();
        }
        return lookupFrontendResultsFromNodePathHelper(nodePath, this);
    }

    private Map<String, FrontendResults<?>> lookupFrontendResultsFromNodePathHelper(
        NodePath nodePath, FrontendContext context) {
        if (nodePath.pathSize() == 1) {
            return context.getFrontendResultsMap();
        }
        // Drops the first part, so [a, b, c] becomes [b, c] for the child level.
        NodePath newNodePath = new NodePath(Arrays.copyOfRange(nodePath.getPathParts(), 1, nodePath.pathSize()));
        return lookupFrontendResultsFromNodePathHelper(newNodePath, context.getChildContext(nodePath.pathPart(0)));
    }

    public Provider<String, Map<String, String>> getExtensionsData() {
        return extensibilityProvider;
    }

    /**
     * Look up the selection-dependent(aka references) ChildContext for a node.
     * @param nodeId
     * @return selection-dependent ChildContext for node if it exists else null
     */
    public FrontendContext getSelectionDependentChildContext(String nodeId) {
        // The node ID must be in this level's precompiled map, because the lookup result is
        // dereferenced directly. This reads the compiler's altered-execution results, not
        // frontendResultsMap.
        PrecompiledNode precompiledNode = getPreCompiledNodeMap().get(nodeId);
        if (precompiledNode.getNodeCompiler() instanceof SuperNodeCompiler) {
            SuperNodeCompiler compiler = ((SuperNodeCompiler) precompiledNode.getNodeCompiler());
            return compiler.getAlteredExecutionFrontendResults().frontendContext;
        }
        return null;
    }

    /**
     * Look up the PrecompiledNode for a given node path
     * @param nodePath
     * @return PrecompiledNode or null if not found
     */
    public PrecompiledNode lookupPrecompiledNode(NodePath nodePath) {
        // Walks the same way as lookupResultsForNode, but through compilers that contain nodes
        // instead of child contexts.
        Map<String, PrecompiledNode> currNodeMap = getPreCompiledNodeMap();
        PrecompiledNode retVal = null;
        for (final String currId : nodePath.getPathParts()) {
            retVal = currNodeMap.get(currId);
            if (retVal == null) {
                return null;
            } else if (retVal.getNodeCompiler() instanceof ContainsNodes) {
                currNodeMap = ((ContainsNodes)retVal.getNodeCompiler()).getPrecompiledNodes();
            } else {
                return retVal;
            }
        }

        return retVal;
    }

    /**
     * Moves only the top-level errors. Warnings and per-node errors stay here.
     */
    public void transferErrorsTo(List<LangUserException> otherErrors) {
        otherErrors.addAll(errors);
        errors.clear();
    }

    public void transferErrorsTo(FrontendContext otherContext) {
        otherContext.errors.addAll(errors);
        errors.clear();
    }

    /**
     * Moves every per-node error and leaves this context with none.
     */
    public void transferNodeErrorsTo(ListMultimap<NodePath, LangUserException> otherErrors) {
        otherErrors.putAll(nodeErrors);
        nodeErrors.clear();

    }

    public Set<String> getEndNodes() {
        return endNodes;
    }

    public TypeEnvironment getOutputTypes(OutputEndpoint outputEndpoint) {
        TypeEnvironment retVal = null;
        // Unresolved outputs fall back to the input types of the node whose input is waiting on them

        FrontendResults results = frontendResultsMap.get(outputEndpoint.nodeId);
        // Returns null when the node has no results at this level and no input is waiting on the
        // endpoint.
        if (results == null) {
            InputEndpoint unresolvedInput = unresolvedInputs.get(outputEndpoint);
            if (unresolvedInput != null) {
                results = frontendResultsMap.get(unresolvedInput.nodeId);
                // A node with a pending input is expected to have its results recorded already.
                // This check runs only when assertions are enabled.
                assert (results != null);

                // Keyed by the waiting input's namespace, not the output endpoint's.
                retVal = results.inputTypes.get(unresolvedInput.namespace);
            }
        } else {
            retVal = results.outputTypes.get(outputEndpoint.namespace);
        }

        return retVal;
    }

    public FrontendCompilationStage getCompilationStage() {
        return compilationStage;
    }

    public void setCompilationStage(FrontendCompilationStage compilationStage) {
        this.compilationStage = compilationStage;
    }

    public Set<NodePath> getNodesToRunTo() {
        return nodesToRunTo;
    }

    public Optional<Authentication> getAuthentication() {
        return authentication;
    }
}
