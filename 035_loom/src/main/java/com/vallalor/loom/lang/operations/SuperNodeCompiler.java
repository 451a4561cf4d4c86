package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.SuperNodeAnnotation;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.exceptions.frontend.InvalidOutputNamespace;
import com.vallalor.loom.exceptions.frontend.InvalidRunToSuperNodeSpecifier;
import com.vallalor.loom.exceptions.frontend.InvalidSuperNodeAnnotationNamespace;
import com.vallalor.loom.exceptions.frontend.UnknownOperationType;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangFatalUserException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.runto.RunToSuperNode;
import com.vallalor.loom.lang.api.runto.SuperNodeRunMode;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.backend.BackendCompiler;
import com.vallalor.loom.lang.frontend.ContainerFrontendContext;
import com.vallalor.loom.lang.frontend.ContainerFrontendResults;
import com.vallalor.loom.lang.frontend.ContainerNameFixup;
import com.vallalor.loom.lang.frontend.FrontendCompilationStage;
import com.vallalor.loom.lang.frontend.FrontendCompiler;
import com.vallalor.loom.lang.frontend.FrontendContext;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.frontend.PrecompiledNodeAndNamespace;
import com.vallalor.loom.lang.frontend.PrecompilerStage;
import com.vallalor.loom.lang.operationHelpers.AbstractNodeCompiler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public abstract class SuperNodeCompiler
        extends AbstractNodeCompiler<SuperNodeCompiler.InternalStructure>
        implements ContainsNodes {

    InternalStructure internalStructure = new InternalStructure();
    private FrontendCompiler frontendCompiler;

    protected static class InternalStructure {
        SuperNode<?> alteredExecutionSuperNode;
        ContainerFrontendContext frontendContext;
        ContainerFrontendContext alteredExecutionFrontendContext;
        ContainerFrontendResults<InternalStructure> alteredExecutionFrontendResults;


    }

    protected SuperNodeCompiler(
            ImmutableList<String> inputNames,
            ImmutableList<String> outputNames) {

        super(true, inputNames, outputNames);
    }

    public SuperNode<?> getAlteredExecutionSuperNode() {
        return internalStructure.alteredExecutionSuperNode;
    }

    public ContainerFrontendResults<InternalStructure> getAlteredExecutionFrontendResults() {
        return internalStructure.alteredExecutionFrontendResults;
    }

    @Override
    public void preCompile(
            Node node,
            PrecompilerStage precompiler,
            FrontendContext outerContext,
            List<RunToSpecifier> runToSpecifiers) throws LangUserException {

        Preconditions.checkArgument(node instanceof SuperNode);
        SuperNode<?> superNode = (SuperNode<?>) node;

        PrecompiledNode precompiledSuperNode = outerContext.getPreCompiledNodeMap().get(superNode.getId());
        NodePath superNodePath = precompiledSuperNode.getNodePath();
        internalStructure.frontendContext = preCompileForSuperNodeDefinition(
                superNode,
                precompiledSuperNode,
                outerContext,
                precompiler,
                runToSpecifiers,
                true);

        // Alter the supernode definition to reflect data requirements of the user query
        // Then recompile it assuming this altered format
        internalStructure.alteredExecutionSuperNode = getAlteredExecutionSuperNodeDefinition(
                superNode,
                superNodePath,
                runToSpecifiers);
        internalStructure.alteredExecutionFrontendContext = preCompileForSuperNodeDefinition(
                internalStructure.alteredExecutionSuperNode,
                precompiledSuperNode,
                outerContext,
                precompiler,
                runToSpecifiers,
                false);

        this.frontendCompiler = new FrontendCompiler(precompiler);
    }

    private ContainerFrontendContext preCompileForSuperNodeDefinition(
            SuperNode<?> superNode,
            PrecompiledNode precompiledSuperNode,
            FrontendContext outerContext,
            PrecompilerStage precompiler,
            List<RunToSpecifier> runToSpecifiers,
            boolean passThroughErrors) throws LangUserException {

        NodePath superNodePath = precompiledSuperNode.getNodePath();

        ContainerNameFixup containerNameFixup = ContainerNameFixup.create(
                precompiledSuperNode,
                getInputEndpointMap(superNode),
                outerContext);

        Map<InputEndpoint, OutputEndpoint> inputOutputMap = createInputOutputMap(
                superNode,
                containerNameFixup);

        Map<String, PrecompiledNode> precompiledNodeMap =
                Maps.newHashMap(containerNameFixup.getPrecompiledNodeAdditions());

        // Context
        FrontendContext context;
        if(passThroughErrors) {
            context = new FrontendContext(
                    superNodePath,
                    inputOutputMap,
                    precompiledNodeMap,
                    outerContext);
        } else {
            context = new FrontendContext(
                    superNodePath,
                    inputOutputMap,
                    precompiledNodeMap,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    ArrayListMultimap.create(),
                    runToSpecifiers,
                    outerContext.getAuthentication(),
                    outerContext.getGlobalContext());
        }
        context.addNodeProperties(outerContext.getNodePropertiesPerNode());

        preCompileContainedNodes(
                superNode,
                precompiler,
                context,
                runToSpecifiers);

        context.setCompilationStage(FrontendCompilationStage.preCompiled);
        return new ContainerFrontendContext(
                precompiledSuperNode,
                context,
                containerNameFixup,
                outerContext);
    }

    @Nonnull
    @Override
    public Map<String, PrecompiledNode> getPrecompiledNodes() throws UnsupportedOperationException {
        return internalStructure.alteredExecutionFrontendContext.containerContext.getPreCompiledNodeMap();
    }

    @Nonnull
    @Override
    public Map<String, OutputEndpoint> getOutputEndpoints() {
        try {
            return getOutputEndpointMap(internalStructure.alteredExecutionSuperNode);
        } catch(LangFatalUserException e) {
            return Collections.emptyMap();
        }
    }

    /** Return true if the SuperNode has no action nodes or annotations */
    @Override
    public boolean isEmpty(Node node) {
        Preconditions.checkArgument(node instanceof SuperNode);
        SuperNode<?> superNode = (SuperNode<?>) node;
        List<SuperNodeAnnotation> before = superNode.getBeforeActionAnnotations();
        List<SuperNodeAnnotation> after = superNode.getAfterActionAnnotations();
        return superNode.getActionNode() == null &&
                (before == null || before.size() == 0) &&
                (after == null || after.size() == 0);
    }

    @Override
    public FrontendResults<InternalStructure> frontendCompile(
            FrontendCompileContext frontendCompileContext,
            FlowEditSession flowEditSession) throws LoomException, UnsupportedOperationException {

        assert this.internalStructure.frontendContext != null;
        assert this.internalStructure.alteredExecutionFrontendContext != null;
        assert this.internalStructure.alteredExecutionSuperNode != null;

        TypeNamespace inputNamespace = frontendCompileContext.getInputNamespace();
        Node node = frontendCompileContext.getNode();

        Path docPath = frontendCompileContext.getDocPath();
        this.internalStructure.alteredExecutionFrontendResults = frontendCompileForSuperNodeDefinition(
                this.internalStructure.alteredExecutionSuperNode,
                this.internalStructure.alteredExecutionFrontendContext,
                inputNamespace,
                docPath,
                false,
                flowEditSession);

        SuperNode<?> superNode = (SuperNode<?>) node;

        return frontendCompileForSuperNodeDefinition(
                superNode,
                this.internalStructure.frontendContext,
                inputNamespace,
                docPath,
                true,
                frontendCompileContext.getFlowEditSession());
    }

    private ContainerFrontendResults<InternalStructure> frontendCompileForSuperNodeDefinition(
            SuperNode<?> superNode,
            ContainerFrontendContext context,
            TypeNamespace inputNamespace,
            Path docPath,
            boolean passThroughErrors,
            FlowEditSession flowEditSession) throws LoomException, UnsupportedOperationException {

        FrontendContext innerContext = this.frontendCompiler.compileContainer(
                context,
                inputNamespace.parameterScope,
                docPath,
                flowEditSession);

        if(passThroughErrors) {
            innerContext.transferErrorsTo(context.outerContext);
        }

        TypeNamespace outputNamespace = isEmpty(superNode)
                ? inputNamespace : createOutputTypeNamespace(superNode, innerContext, inputNamespace.parameterScope);

        return new ContainerFrontendResults<>(
                outputNamespace,
                this.internalStructure,
                inputNamespace,
                innerContext,
                innerContext.getNodePropertiesPerNode());
    }

    @Override
    public boolean refineTypes(FrontendResults<InternalStructure> frontendResults, List<NodePropertyError> errors)
            throws LoomException, UnsupportedOperationException {

        throw new UnsupportedOperationException();
    }

    @Override
    public LogicalModelNamespace backendCompile(
            LogicalModelNamespace logicalModelNamespace,
            FrontendResults<InternalStructure> frontendResults,
            FlowEditSession flowEditSession) throws LoomException {

        throw new UnsupportedOperationException();
    }

    public BackendCompiler.BackEndCompilerParams generateCompilerParams(ContainerFrontendResults<InternalStructure> frontendResults) throws LangUserException {
        InternalStructure nodeInfo = frontendResults.nodeInfo;

        Map<String, PrecompiledNode> nodeMap = frontendResults.frontendContext.getPreCompiledNodeMap();
        List<String> inputNodeIds = getInputEndpointMap(nodeInfo.alteredExecutionSuperNode).values().stream()
                .map(e -> e.nodeId)
                .collect(Collectors.toList());

        Collection<PrecompiledNode> startNodes = Collections2.transform(inputNodeIds, nodeMap::get);
        return new BackendCompiler.BackEndCompilerParams(
                startNodes,
                nodeMap,
                frontendResults.frontendContext.getFrontendResultsMap());
    }


    public Map<String, InputEndpoint> getInputEndpointMap(SuperNode<?> superNode) throws LangFatalUserException {
        Map<String, InputEndpoint> map = new HashMap<>();

        List<String> inputNames = getInputNames();
        for(SuperNodeAnnotation annotation: getBeforeActionAnnotationsOrEmptyList(superNode)) {
            if(!inputNames.contains(annotation.getNamespace())) {
                // TODO: Localize this
                throw new InvalidSuperNodeAnnotationNamespace(
                        new ServerStatusInfo(
                                new TableauErrorCode(-204520987),
                                TableauErrorSource.Content,
                                TableauStatusCode.INVALID_ARGUMENT),
                        annotation);
            }

            map.putIfAbsent(annotation.getNamespace(), new InputEndpoint(annotation.getAnnotationNode().getId(), "Default"));
        }

        Node actionNode = superNode.getActionNode();
        if(actionNode != null) {
            for(String name: inputNames) {
                map.putIfAbsent(name, new InputEndpoint(actionNode.getId(), name));
            }
        }

        return map;
    }

    private Map<String, OutputEndpoint> getOutputEndpointMap(SuperNode<?> superNode) throws LangFatalUserException {
        Node actionNode = superNode.getActionNode();

        if(actionNode != null) {
            // There is an action node so the outputs come from it, if there are any annotations afterwards in chain it
            // should use those as output namespaces instead of configured names.
            List<String> outputNames = getOutputNames();
            Map<String, OutputEndpoint> map = outputNames.stream()
                    .map(n -> new OutputEndpoint(actionNode.getId(), n))
                    .collect(Collectors.toMap(e -> e.namespace, e -> e));

            for(SuperNodeAnnotation annotation: getAfterActionAnnotationsOrEmptyList(superNode)) {
                if(!outputNames.contains(annotation.getNamespace())) {
                    // TODO: Localize this
                    throw new InvalidSuperNodeAnnotationNamespace(
                            new ServerStatusInfo(
                                    new TableauErrorCode(1283064955),
                                    TableauErrorSource.Content,
                                    TableauStatusCode.INVALID_ARGUMENT),
                            annotation);
                }
                map.put(annotation.getNamespace(), new OutputEndpoint(annotation.getAnnotationNode().getId(), "Default"));
            }

            return map;

        } else {
            // Otherwise the output comes from the last annotation
            // TODO: When we introduce the ability to exclude stages in the chain where outputs are not available we
            // TODO: will need to update this logic
            List<String> outputNames = getOutputNames();
            Map<String, OutputEndpoint> map = new HashMap<>();

            for(SuperNodeAnnotation annotation: getBeforeActionAnnotationsOrEmptyList(superNode)) {
                if(!outputNames.contains(annotation.getNamespace())) {
                    // TODO: Localize this
                    throw new InvalidSuperNodeAnnotationNamespace(
                            new ServerStatusInfo(
                                    new TableauErrorCode(1545179161),
                                    TableauErrorSource.Content,
                                    TableauStatusCode.INVALID_ARGUMENT),
                            annotation);
                }

                map.put(annotation.getNamespace(), new OutputEndpoint(annotation.getAnnotationNode().getId(), "Default"));
            }

            return map;
        }
    }

    public Map<String, List<TransformNode>> getBeforeAnnotationsByNamespace(SuperNode<?> superNode) {
        return getBeforeActionAnnotationsOrEmptyList(superNode).stream()
                .collect(Collectors.groupingBy(SuperNodeAnnotation::getNamespace,
                        Collectors.mapping(SuperNodeAnnotation::getAnnotationNode,
                                Collectors.toList())));
    }

    public Map<String, List<TransformNode>> getAfterAnnotationsByNamespace(SuperNode<?> superNode) {
        return getAfterActionAnnotationsOrEmptyList(superNode).stream()
                .collect(Collectors.groupingBy(SuperNodeAnnotation::getNamespace,
                        Collectors.mapping(SuperNodeAnnotation::getAnnotationNode,
                                Collectors.toList())));
    }

    public static List<Node> getAllContainedNodes(SuperNode<?> superNode) {
        List<Node> nodes = new ArrayList<>();
        nodes.addAll(getBeforeActionNodes(superNode));

        if(superNode.getActionNode() != null) {
            nodes.add(superNode.getActionNode());
            nodes.addAll(getAfterActionNodes(superNode));
        } else {
            assert getAfterActionNodes(superNode).isEmpty();
        }

        return nodes;
    }

    public <T> Map<String, T> innerNsToOuterOutputNs(
            FrontendResults<InternalStructure> frontendResults,
            Map<String, Map<String, T>> outputInfoMap) throws LangUserException {

        InternalStructure nodeInfo = frontendResults.nodeInfo;
        SuperNode<?> superNode = nodeInfo.alteredExecutionSuperNode;

        return ContainerCompilerUtilities.innerNsToOuterOutputNs(
                getOutputEndpointMap(superNode),
                outputInfoMap);
    }

    private static List<SuperNodeAnnotation> getBeforeActionAnnotationsOrEmptyList(
            SuperNode<?> superNode) {

        if(superNode.getBeforeActionAnnotations() != null) {
            return superNode.getBeforeActionAnnotations();
        }
        return new ArrayList<>();
    }

    private static List<SuperNodeAnnotation> getAfterActionAnnotationsOrEmptyList(
            SuperNode<?> superNode) {

        if(superNode.getAfterActionAnnotations() != null) {
            return superNode.getAfterActionAnnotations();
        }
        return new ArrayList<>();
    }

    private static List<Node> getBeforeActionNodes(SuperNode<?> superNode) {
        return getBeforeActionAnnotationsOrEmptyList(superNode).stream()
                .map(SuperNodeAnnotation::getAnnotationNode)
                .collect(Collectors.toList());
    }

    private static List<Node> getAfterActionNodes(SuperNode<?> superNode) {
        return getAfterActionAnnotationsOrEmptyList(superNode).stream()
                .map(SuperNodeAnnotation::getAnnotationNode)
                .collect(Collectors.toList());
    }

    private RunToSuperNode findRunToSpecifierForSuperNode(
            SuperNode<?> superNode,
            NodePath superNodePath,
            List<RunToSpecifier> runToSpecifiers) throws LangFatalUserException {

        if(runToSpecifiers == null) {
            return null;
        }

        // This filters out all the ones that don't pertain to this supernode.
        List<RunToSuperNode> specifiersForThisNode = runToSpecifiers.stream()
                .filter(s -> s instanceof RunToSuperNode)
                .map(s -> (RunToSuperNode)s)
                .filter(s -> s.getSuperNodePath() != null)
                .filter(s -> s.getSuperNodePath().equals(superNodePath))
                .collect(Collectors.toList());

        if(specifiersForThisNode.size() == 0) {
            return null;
        }

        // TODO: Make work for hierarchical case.
        if(specifiersForThisNode.size() != 1 || runToSpecifiers.size() != 1) {
            // TODO: Localize this
            throw new InvalidRunToSuperNodeSpecifier(
                    new ServerStatusInfo(
                            new TableauErrorCode(-1864695495),
                            TableauErrorSource.Content,
                            TableauStatusCode.INVALID_ARGUMENT));
        }
        RunToSuperNode runToSuperNode = specifiersForThisNode.get(0);

        // Then validate according to specifier mode.
        String id = runToSuperNode.getRunToNodeId();
        boolean invalid = false;

        switch (runToSuperNode.getRunMode()) {

            case toBeforeAnnotation:
                invalid = getBeforeActionNodes(superNode).stream().noneMatch(n -> n.getId().equals(id));
                break;

            case toAfterAnnotation:
                invalid = getAfterActionNodes(superNode).stream().noneMatch(n -> n.getId().equals(id));
                break;

            case toAction: case actionOnly:
                if(superNode.getActionNode() != null) {
                    invalid = !superNode.getActionNode().getId().equals(id);
                }
                break;

            default:
                // TODO: Localize this
                throw new InvalidRunToSuperNodeSpecifier(
                        new ServerStatusInfo(
                                new TableauErrorCode(1355133573),
                                TableauErrorSource.Content,
                                TableauStatusCode.INVALID_ARGUMENT));
        }

        if(invalid) {
            // TODO: Localize this
            throw new InvalidRunToSuperNodeSpecifier(
                    new ServerStatusInfo(
                            new TableauErrorCode(-922043868),
                            TableauErrorSource.Content,
                            TableauStatusCode.INVALID_ARGUMENT));
        }

        // It's safe to return this supernode
        return runToSuperNode;
    }

    private SuperNode getAlteredExecutionSuperNodeDefinition(
            SuperNode<?> superNode,
            NodePath superNodePath,
            List<RunToSpecifier> runToSpecifiers) throws LangFatalUserException {

        SuperNode alteredSuperNode = superNode;
        RunToSuperNode runToSuperNode = findRunToSpecifierForSuperNode(superNode, superNodePath, runToSpecifiers);

        if(runToSuperNode != null) {
            SuperNodeRunMode runMode = runToSuperNode.getRunMode();
            String nodeId = runToSuperNode.getRunToNodeId();

            List<SuperNodeAnnotation> alteredBeforeActionAnnotations = null;

            if(runMode == SuperNodeRunMode.actionOnly) {
                alteredBeforeActionAnnotations = new ArrayList<>();

            } else if(runMode == SuperNodeRunMode.toBeforeAnnotation) {
                List<Node> beforeActionNodes = getBeforeActionNodes(superNode);
                for(int i = 0; i < beforeActionNodes.size() - 1; i++) {
                    if(beforeActionNodes.get(i).getId().equals(nodeId)) {
                        alteredBeforeActionAnnotations = new ArrayList<>(superNode
                                .getBeforeActionAnnotations()
                                .subList(0, i+1));
                        break;
                    }
                }
            }

            if(alteredBeforeActionAnnotations != null) {
                alteredSuperNode = new SuperNode();
                (alteredSuperNode.setActionNode(superNode.getActionNode()))
                        .setBeforeActionAnnotations(alteredBeforeActionAnnotations)
                        .setAfterActionAnnotations(superNode.getAfterActionAnnotations())
                        .setId(superNode.getId())
                        .setBaseType(superNode.getBaseType())
                        .setName(superNode.getName());
            }
        }

        return alteredSuperNode;
    }

    /*
     * Builds the input/output map that covers all the nested node inputs, inclusive of
     * actions and annotations.
     */
    private Map<InputEndpoint, OutputEndpoint> createInputOutputMap(
            SuperNode<?> superNode,
            ContainerNameFixup containerNameFixup) {

        Map<InputEndpoint, OutputEndpoint> inputOutputMap =
                Maps.newHashMap(containerNameFixup.getInputOutputBridge());

        Map<String, List<TransformNode>> beforeAnnotationsByNamespace =
                getBeforeAnnotationsByNamespace(superNode);

        Map<String, List<TransformNode>> afterAnnotationsByNamespace =
                getAfterAnnotationsByNamespace(superNode);

        TransformNode actionNode = superNode.getActionNode();

        // input from outer nodes are already covered in the ioBridge
        for (String namespace : beforeAnnotationsByNamespace.keySet()) {
            List<TransformNode> annotations = beforeAnnotationsByNamespace.get(namespace);
            if (!annotations.isEmpty()) {
                for (int i = 0; i < annotations.size(); i++) {
                    TransformNode prevNode = annotations.get(i);
                    TransformNode nextNode = i < annotations.size() - 1 ? annotations.get(i + 1) : actionNode;
                    String nextNamespace = i < annotations.size() - 1 ? "Default" : namespace;
                    if (nextNode != null) {
                        OutputEndpoint prevOutput = new OutputEndpoint(prevNode.getId(), "Default");
                        InputEndpoint nextInput = new InputEndpoint(nextNode.getId(), nextNamespace);
                        inputOutputMap.put(nextInput, prevOutput);
                    }
                }
            }
        }

        for (String namespace : afterAnnotationsByNamespace.keySet()) {
            List<TransformNode> annotations = afterAnnotationsByNamespace.get(namespace);
            if (actionNode != null && !annotations.isEmpty()) {
                for (int i = 0; i < annotations.size(); i++) {
                    TransformNode prevNode = i == 0 ? actionNode : annotations.get(i - 1);
                    TransformNode nextNode = annotations.get(i);
                    String prevNamespace = i == 0 ? namespace : "Default";
                    OutputEndpoint prevOutput = new OutputEndpoint(prevNode.getId(), prevNamespace);
                    InputEndpoint nextInput = new InputEndpoint(nextNode.getId(), "Default");
                    inputOutputMap.put(nextInput, prevOutput);
                }
            }
        }

        return inputOutputMap;
    }

    /**
     * In order to compile external input namespaces may require mapping to
     * a namespace internal to the supernode.
     */
    private ImmutableMap<String, PrecompiledNodeAndNamespace> buildInputNodeMap(
            Node node,
            FrontendContext context,
            NodeCompiler<?> nodeCompiler) throws LangUserException {
        // Map from the input namespace name to the actual node and the namespace on that node.
        Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces = Maps.newHashMapWithExpectedSize(nodeCompiler.getInputNames().size());
        for (String input : nodeCompiler.getInputNames()) {
            InputEndpoint expectedInput = InputEndpoint.of(node.getId(), input);
            OutputEndpoint outputEndpoint = context.getInputToOutputMap().get(expectedInput);
            assert outputEndpoint != null;
            if (!outputEndpoint.nodeId.equals("UNRESOLVED\u0001")) {
                PrecompiledNode inputSupplierNode = context.getPreCompiledNodeMap().get(outputEndpoint.nodeId);
                assert inputSupplierNode != null;
                if (!inputSupplierNode.getNodeCompiler().getOutputNames().contains(outputEndpoint.namespace)) {

                    // TODO: Localize this
                    throw new InvalidOutputNamespace(
                            new ServerStatusInfo(
                                    new TableauErrorCode(1423437772),
                                    TableauErrorSource.Content,
                                    TableauStatusCode.INVALID_ARGUMENT),
                            outputEndpoint, expectedInput);
                }
                PrecompiledNodeAndNamespace precompiledNodeAndNamespace =
                        PrecompiledNodeAndNamespace.from(inputSupplierNode, outputEndpoint.namespace);
                inputNodesAndNamespaces.put(input, precompiledNodeAndNamespace);
            }
        }
        return ImmutableMap.copyOf(inputNodesAndNamespaces);
    }

    private void preCompileContainedNodes(
            SuperNode<?> superNode,
            PrecompilerStage precompiler,
            FrontendContext context,
            List<RunToSpecifier> runToSpecifiers) throws LangUserException {

        List<Node> nodes = getAllContainedNodes(superNode);
        for (Node node : nodes) {
            NodeCompiler<?> nodeCompiler = precompiler.getNodeCompiler(node, context);
            if (nodeCompiler == null) {
                // TODO: Localize this
                throw new UnknownOperationType(
                        new ServerStatusInfo(
                                new TableauErrorCode(-19153789),
                                TableauErrorSource.Content,
                                TableauStatusCode.INVALID_ARGUMENT),
                        node);
            }

            Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces = buildInputNodeMap(node, context, nodeCompiler);

            PrecompiledNode precompiledNode = precompiler.createPrecompiledNode(
                    node,
                    context,
                    nodeCompiler,
                    inputNodesAndNamespaces,
                    new HashMap<>(),
                    runToSpecifiers);

            // Add node to context
            context.getPreCompiledNodeMap().put(node.getId(), precompiledNode);
        }

        if (!nodes.isEmpty()) {
            context.getEndNodes().add(nodes.get(nodes.size() - 1).getId());
        }
    }

    private TypeNamespace createOutputTypeNamespace(SuperNode<?> superNode, FrontendContext innerContext, ParameterScope outerParameterScope) throws LangFatalUserException {
        ImmutableMap.Builder<String, TypeEnvironment> typeEnvironments = ImmutableMap.builder();
        for (Map.Entry<String, OutputEndpoint> output:
                getOutputEndpointMap(superNode).entrySet()) {

            String namespace = output.getKey();
            OutputEndpoint outputEndpoint = output.getValue();
            TypeEnvironment outputTypes = innerContext.getOutputTypes(outputEndpoint);
            typeEnvironments.put(namespace, outputTypes);
        }
        return new TypeNamespace(outerParameterScope, typeEnvironments.build());
    }
}
