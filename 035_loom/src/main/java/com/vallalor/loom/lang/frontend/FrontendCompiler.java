package com.vallalor.loom.lang.frontend;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.exceptions.OutputNodeConflictsWithInputNodeException;
import com.vallalor.loom.exceptions.OutputNodeLocationConflictException;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.lang.GlobalContext;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.operationHelpers.OutputRefreshUtils;
import com.vallalor.loom.lang.operations.ContainerCompiler;
import com.vallalor.loom.lang.operations.InputNodeCompiler;
import com.vallalor.loom.lang.validation.DatabaseOutputValidator;
import com.vallalor.loom.lang.validation.LocalFileOutputValidator;
import com.vallalor.loom.lang.validation.PublishOutputValidator;
import com.vallalor.loom.runtime.Authentication;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The frontend compiler is responsible for transforming a Document Object tree
 * representing a Loom document into an Expression Graph.
 */
public final class FrontendCompiler {

    private final PrecompilerStage precompilerStage;
    private final TypeRefinementStage typeRefinementStage;

    /**
     * Creates an instance of the frontend compiler which can be used to
     * compile multiple <tt>LoomContainer</tt> instances.
     */
    public FrontendCompiler(PrecompilerStage precompilerStage) {
        this(precompilerStage, new TypeRefinementStage());
    }

    /**
     * Creates an instance of the frontend compiler given a specific
     * PrecompilerStage and TypeRefinementStage.
     */
    @VisibleForTesting
    public FrontendCompiler(PrecompilerStage precompilerStage, TypeRefinementStage typeRefinementStage) {
        this.precompilerStage = precompilerStage;
        this.typeRefinementStage = typeRefinementStage;
    }

    /**
     * Compiles a <tt>LoomContainer</tt> (a Loom document) into an Expression
     * Graph represented by a <tt>FrontendContext</tt> instance.
     * Each invocation builds its own <tt>FrontendContext</tt> with type information.
     *
     * @param loomDoc the Loom document to compile
     * @param parameterScope the scope in effect
     * @param docPath the user document path
     * @param runToSpecifiers the targeted nodes
     * @param authentication the authentication for database sources and outputs
     * @param flowEditSession optional information about the
     * node targeted by an edit session
     * @return the populated front-end context
     */
    public FrontendContext compile(LoomContainer loomDoc,
                                   ParameterScope parameterScope,
                                   Path docPath,
                                   List<RunToSpecifier> runToSpecifiers,
                                   Optional<Authentication> authentication,
                                   FlowEditSession flowEditSession,
                                   GlobalContext globalContext) throws LoomException {
        // The conflict and refresh checks below read node results from the context, so they run
        // after the type environment and refinement steps.
        final FrontendContext context = precompilerStage.preCompileLoomDoc(loomDoc, runToSpecifiers, authentication, globalContext);

        // Parameter-aware type environment
        TypeEnvironmentStage.buildTypeEnvironments(context, parameterScope, docPath, flowEditSession);

        // Push type information along edges
        refineStartWithNodes(context.endNodes, context);

        // Parameter aware conflicting output checks
        addOutputNodeConflictErrors(context, parameterScope);

        // Refresh checks see container children as well as top-level nodes.
        OutputRefreshUtils.addRefreshOptionsErrorsToContext(context, parameterScope, getAllPrecompiledNodeMap(context));

        return context;
    }

    /**
     * Compiles a container node in a Loom document into an Expression Graph
     * represented by a <tt>ContainerFrontendContext</tt> instance.
     *
     * @param container the container to be compiled
     * @param outerContext the flow
     * @param runToSpecifiers flow targets for "run to" operations
     */
    public ContainerFrontendContext preCompileContainer(Container container,
                                                        FrontendContext outerContext,
                                                        List<RunToSpecifier> runToSpecifiers)
            throws LangUserException {

        LoomContainer loomDoc = container.getLoomContainer();

        // The container must already be precompiled in the outer context. If its id is missing,
        // the next line throws a NullPointerException.
        PrecompiledNode precompiledContainerNode = outerContext.getPreCompiledNodeMap().get(container.getId());
        NodePath containerPath = precompiledContainerNode.nodePath;
        ContainerNameFixup containerNameFixup = ContainerNameFixup.create(precompiledContainerNode,
                                                                          container.getNamespacesToInput(),
                                                                          outerContext);

        // precompile all nodes in the container
        FrontendContext containerContext = precompilerStage.preCompileLoomDoc(containerPath,
                                                                               loomDoc,
                                                                               outerContext.nodePropertiesPerNode,
                                                                               containerNameFixup,
                                                                               outerContext.errors,
                                                                               outerContext.warnings,
                                                                               outerContext.nodeErrors,
                                                                               runToSpecifiers,
                                                                               outerContext.authentication,
                                                                               outerContext.globalContext);

        return new ContainerFrontendContext(precompiledContainerNode, containerContext, containerNameFixup, outerContext);
    }

    public FrontendContext compileContainer(ContainerFrontendContext context,
                                            ParameterScope parameterScope,
                                            Path docPath,
                                            FlowEditSession flowEditSession) throws LoomException {
        // drop input field list fixups and frontend results from the main (outer) flow into the container
        context.containerNameFixup.addFrontedResults(context.outerContext);
        context.containerContext.frontendResultsMap.putAll(context.containerNameFixup.getFrontendResultsMap());

        // parameter-aware type environment resolution for children precompiled nodes
        TypeEnvironmentStage.buildTypeEnvironments(context.containerContext, parameterScope, docPath, flowEditSession);

        // move node properties from the container instance nodes to the node instances inside the container
        // in other words, drop dummy node ids with independent per-instance node properties to actual container node ids
        context.containerContext.endNodes.forEach(
                nodeId -> addNodePropertiesToContainer(context.containerContext, context.precompiledContainerNode.getId(), nodeId)
        );

        return context.containerContext;
    }

    /**
     * ImmutableMap.of rejects null values, so the null check on the node's entry must stay. A node
     * with properties P yields {containerId: P}, copied into a mutable HashMap. A node without an
     * entry still adds an empty FlowNodeProperties. Nothing is added when the per-node map itself
     * is null.
     */
    private void addNodePropertiesToContainer(FrontendContext containerContext, String containerId, String nodeId) {
        Map<String, Map<String, NodeProperty>> nodeProperties = containerContext.getNodePropertiesPerNode().getNodeProperties();
        if (nodeProperties != null) {
            containerContext.addNodeProperties(new FlowNodeProperties(
                    nodeProperties.get(nodeId) != null ?
                        new HashMap<>(ImmutableMap.of(containerId, nodeProperties.get(nodeId))) :
                        new HashMap<>()
            ));
        }
    }


    /**
     * Build the type translation chain along the FrontendContext, starting at provided nodePaths
     * <p>
     * Starting at the provided nodes, traverse edges backwards to build the type translation chain.
     *
     * @param nodes A set of nodePaths to navigate backwards from, to calculate the type translation chain
     * @param context The frontEndContext of Loom document under translation
     * @return iff an error occurred.
     */
    public boolean refineStartWithNodes(Collection<String> nodes, FrontendContext context) throws LoomException {
        return typeRefinementStage.refineTypes(nodes, context);
    }

    /**
     * Returns all precompiled nodes that have no errors, including container children.
     */
    private List<PrecompiledNode> getAllValidPrecompiledNodes(FrontendContext frontendContext) {
        // A node counts as valid when no node error is recorded at its path.
        Predicate<PrecompiledNode> validNodesFilter = precompiledNode ->
                !frontendContext.nodeErrors.containsKey(precompiledNode.getNodePath());

        List<PrecompiledNode> precompiledNodeMap =
                frontendContext.getPreCompiledNodeMap().values().stream().filter(validNodesFilter)
                        .collect(Collectors.toList());
        // Containers are gathered into a separate set before children are appended, so the list is
        // never modified while it is being streamed. Only one level is expanded: a child that is
        // itself a container adds none of its own children.
        final Set<PrecompiledNode> containerNodes =
                precompiledNodeMap.stream().filter(PrecompiledNode::canContainChildren).collect(Collectors.toSet());
        for (PrecompiledNode node : containerNodes) {
            // Other nodes that can contain children count only as themselves here.
            if (node.getNodeCompiler() instanceof ContainerCompiler) {
                precompiledNodeMap.addAll(node.getChildren().values().stream().filter(validNodesFilter)
                        .collect(Collectors.toList()));
            }
        }
        return precompiledNodeMap;
    }

    /**
     * Returns a map of all the precompiled nodes, including container children.
     */
    private Map<String, PrecompiledNode> getAllPrecompiledNodeMap(FrontendContext frontendContext) {
        // Unlike getAllValidPrecompiledNodes, this includes nodes with errors, and takes the
        // children of every node, not only ContainerCompiler ones. Children are put last, so a
        // child overwrites a top-level node with the same key.
        Map<String, PrecompiledNode> result = new HashMap<>();
        result.putAll(frontendContext.getPreCompiledNodeMap());
        for (PrecompiledNode node : frontendContext.getPreCompiledNodeMap().values()) {
            result.putAll(node.getChildren());
        }
        return result;
    }

    private List<PrecompiledNode> getPrecompiledInputNodes(List<PrecompiledNode> allNodes) {
        return allNodes.stream()
                .filter(precompiledNode -> precompiledNode != null &&
                        precompiledNode.getOriginalNode().getBaseType() == NodeBaseType.input &&
                        precompiledNode.getNodeCompiler() instanceof InputNodeCompiler)
                .collect(Collectors.toList());
    }

    /**
     * A compiler implementing several validator interfaces appears in several of these lists and
     * registers one identifier per list.
     */
    private List<PrecompiledNode> getPrecompiledFileOutputNodes(List<PrecompiledNode> allNodes) {
        return allNodes.stream()
                .filter(precompiledNode -> precompiledNode.getNodeCompiler() instanceof LocalFileOutputValidator)
                .collect(Collectors.toList());
    }

    private List<PrecompiledNode> getPrecompiledPublishNodes(List<PrecompiledNode> allNodes) {
        return allNodes.stream()
                .filter(
                        precompiledNode -> precompiledNode.getNodeCompiler() instanceof PublishOutputValidator
                )
                .collect(Collectors.toList());
    }

    private List<PrecompiledNode> getPrecompiledDatabaseOutputNodes(List<PrecompiledNode> allNodes) {
        return allNodes.stream()
                .filter(
                        precompiledNode -> precompiledNode.getNodeCompiler() instanceof DatabaseOutputValidator
                )
                .collect(Collectors.toList());
    }

    /**
     * Adds output node conflict errors on the frontend context.
     * This includes errors if:
     * 1) One or more input nodes are reading from files that are also
     * being used as output locations by one or more output nodes
     * 2) Two or more output nodes are writing to the same location
     * <p>
     * Ignores input and output nodes that have existing frontend errors.
     */
    private void addOutputNodeConflictErrors(FrontendContext frontendContext, ParameterScope parameterScope) throws LoomIOException {
        List<PrecompiledNode> validPrecompiledNodes = getAllValidPrecompiledNodes(frontendContext);

        List<PrecompiledNode> inputNodes = getPrecompiledInputNodes(validPrecompiledNodes);

        List<PrecompiledNode> fileOutputNodes = getPrecompiledFileOutputNodes(validPrecompiledNodes);
        List<PrecompiledNode> publishOutputNodes = getPrecompiledPublishNodes(validPrecompiledNodes);
        List<PrecompiledNode> databaseOutputNodes = getPrecompiledDatabaseOutputNodes(validPrecompiledNodes);

        //map is used to track nodes assigned to the same output location
        int estimatedOutputIdentifierMapEntries = fileOutputNodes.size() +
                publishOutputNodes.size() +
                databaseOutputNodes.size();
        // Keeps every node path per identifier, including repeats, so collisions can be counted.
        ArrayListMultimap<String, NodePath> outputIdentifierToNodeMap =
                ArrayListMultimap.create(estimatedOutputIdentifierMapEntries, 1);

        //Add file locations to map: outputFilePath -> OutputNode
        for (PrecompiledNode precompiledNode : fileOutputNodes) {
            FrontendResults frontendResults = frontendContext.lookupResultsForNode(precompiledNode.getNodePath());
            // The assert only runs when assertions are enabled. Otherwise a missing result fails
            // with a NullPointerException on the next statement.
            assert (precompiledNode.getNodeCompiler() instanceof LocalFileOutputValidator) &&
                   (frontendResults != null);

            String fileOutputIdentifier = ((LocalFileOutputValidator) precompiledNode.getNodeCompiler())
                    .getFileOutputIdentifier(frontendResults.nodeInfo);

            //Exception could not be thrown here, so we must trust compilation to catch
            outputIdentifierToNodeMap.put(fileOutputIdentifier, precompiledNode.getNodePath());
        }

        //Add publish locations to map: publishedSourceKey -> OutputNode
        for (PrecompiledNode precompiledNode : publishOutputNodes) {
            FrontendResults frontendResults = frontendContext.lookupResultsForNode(precompiledNode.getNodePath());
            assert (precompiledNode.getNodeCompiler() instanceof PublishOutputValidator) &&
                   (frontendResults != null);

            String publishedOutputIdentifier = ((PublishOutputValidator) precompiledNode.getNodeCompiler())
                    .getPublishOutputIdentifier(frontendResults.nodeInfo);

            //Exception could not be thrown here, so we must trust compilation to catch
            outputIdentifierToNodeMap.put(publishedOutputIdentifier, precompiledNode.getNodePath());
        }

        //Add database locations to map: dbOutputIdentifier -> OutputNode
        for (PrecompiledNode precompiledNode : databaseOutputNodes) {
            FrontendResults frontendResults = frontendContext.lookupResultsForNode(precompiledNode.getNodePath());
            assert (precompiledNode.getNodeCompiler() instanceof DatabaseOutputValidator) &&
                   (frontendResults != null);

            // Only database identifiers depend on the parameter scope. File and publish
            // identifiers are computed without it.
            String databaseOutputIdentifier = ((DatabaseOutputValidator) precompiledNode.getNodeCompiler())
                    .getDatabaseOutputIdentifier(frontendResults.nodeInfo, parameterScope);

            //Exception could not be thrown here, so we must trust compilation to catch
            outputIdentifierToNodeMap.put(databaseOutputIdentifier, precompiledNode.getNodePath());
        }

        // File, publish and database identifiers share one multimap. An input file path or
        // datasource name matches whichever output kind produced that string. Outputs of different
        // kinds with equal identifiers are also reported as conflicting.
        addErrorsForOutputsWritingToInputFiles(frontendContext, inputNodes, outputIdentifierToNodeMap);

        addErrorsForOutputsWritingToInputPublishedDatasources(frontendContext, inputNodes, outputIdentifierToNodeMap);

        addErrorsForMultipleOutputsToSameLocation(frontendContext, outputIdentifierToNodeMap);
    }

    private void addErrorsForMultipleOutputsToSameLocation(FrontendContext frontendContext,
                                                           ArrayListMultimap<String, NodePath> outputLocationToNodeMap) {
        // Every node at a location used by two or more nodes gets an error. For example, two
        // outputs writing "X" both get an error, and a path listed twice under one key gets two.
        outputLocationToNodeMap.keySet().stream()
                .filter(outputLocationString -> outputLocationToNodeMap.get(outputLocationString).size() > 1)
                .forEach(outputLocationString -> outputLocationToNodeMap.get(outputLocationString)
                        .forEach(nodePath -> frontendContext.addNodeError(nodePath,
                                new OutputNodeLocationConflictException(
                                        new ServerStatusInfo(
                                                new TableauErrorCode(-972196407),
                                                TableauErrorSource.Content,
                                                TableauStatusCode.INVALID_ARGUMENT),
                                        outputLocationString)
                        )));
    }

    private void addErrorsForOutputsWritingToInputFiles(FrontendContext frontendContext,
                                                        List<PrecompiledNode> inputNodes,
                                                        ArrayListMultimap<String, NodePath> outputLocationToNodeMap) {
        // No output identifiers means nothing can collide with an input, so input scanning is
        // skipped.
        if (outputLocationToNodeMap.size() == 0) {
            return; // Nothing to see here, no output files
        }

        for (PrecompiledNode precompiledInputNode : inputNodes) {
            FrontendResults frontendResults = frontendContext.lookupResultsForNode(precompiledInputNode.getNodePath());

            //Find the local inputFiles
            List<File> inputFiles = new ArrayList<>();
            // A parameter failure is recorded as a context-level error, not a node error. The
            // input then contributes no files and is skipped.
            try {
                inputFiles.addAll(((InputNodeCompiler) precompiledInputNode.getNodeCompiler())
                        .collectLocalFileInputsOfOutputtableTypes(frontendResults.nodeInfo));
            } catch (InvalidPrepParameterException e) {
                frontendContext.addError(e);
            }

            inputFiles.forEach(inputFile -> {
                // The lookup key is the absolute path, so only output identifiers spelled the same
                // way match. ArrayListMultimap.get returns an empty list, never null, for an
                // absent key.
                List<NodePath> outputsWritingToThisInput = outputLocationToNodeMap.get(inputFile.getAbsolutePath());

                if (outputsWritingToThisInput.size() == 0) {
                    return;
                }

                // The error is attached to each conflicting output, not to the input. An output
                // read by several inputs receives one error per matching input file.
                outputsWritingToThisInput.forEach(nodePath -> frontendContext.addNodeError(nodePath,
                        new OutputNodeConflictsWithInputNodeException(
                                new ServerStatusInfo(
                                        new TableauErrorCode(-1029269605),
                                        TableauErrorSource.Content,
                                        TableauStatusCode.INVALID_ARGUMENT),
                                inputFile.getAbsolutePath())
                ));
            });

        }
    }

    private void addErrorsForOutputsWritingToInputPublishedDatasources(FrontendContext frontendContext,
                                                                       List<PrecompiledNode> inputNodes,
                                                                       ArrayListMultimap<String, NodePath> outputLocationToNodeMap) {
        // Same early exit as the file check: with no output identifiers there is nothing to match.
        if (outputLocationToNodeMap.size() == 0) {
            return; // Nothing to see here, no output files
        }
        //Check for output nodes writing to the same published datasource as an input node reads from
        for (PrecompiledNode precompiledInputNode : inputNodes) {
            FrontendResults frontendResults = frontendContext.lookupResultsForNode(precompiledInputNode.getNodePath());

            List<String> inputPublishedDatasources = ((InputNodeCompiler) precompiledInputNode.getNodeCompiler())
                    .collectPublishedDatasourceInputs(frontendResults.nodeInfo);


            inputPublishedDatasources.forEach(inputPublishedDatasource -> {
                List<NodePath> outputsWritingToThisInput = outputLocationToNodeMap.get(inputPublishedDatasource);
                if (outputsWritingToThisInput.size() == 0) {
                    return;
                }

                // Datasource conflicts are attached to the output nodes, one error per matching
                // input datasource.
                outputsWritingToThisInput.forEach(nodePath -> frontendContext.addNodeError(nodePath,
                        new OutputNodeConflictsWithInputNodeException(
                                new ServerStatusInfo(
                                        new TableauErrorCode(1268654486),
                                        TableauErrorSource.Content,
                                        TableauStatusCode.INVALID_ARGUMENT),
                                inputPublishedDatasource)
                ));
            });

        }
    }

}
