/*
 * Compiles a container node, a node whose body is itself a set of nodes, by handing the body to an
 * inner FrontendCompiler and wrapping its results for the outer flow. preCompile must run first:
 * it creates the inner compiler and the ContainerFrontendContext. getPrecompiledNodes,
 * getOutputEndpoints, frontendCompile and the parameter-error reporting all read that context.
 * frontendCompile then builds the container's parameter scope, compiles the body, copies inner
 * errors outward and returns results holding an InternalStructure. refineTypes,
 * generateCompilerParams and innerNsToOuterOutputNs take those results later. Each instance holds
 * per-node state in fields, so create makes a new one for every node.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.Parameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterDefinition;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v2020_3_3.Group;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.backend.BackendCompiler;
import com.vallalor.loom.lang.frontend.ContainerFrontendContext;
import com.vallalor.loom.lang.frontend.ContainerFrontendResults;
import com.vallalor.loom.lang.frontend.FrontendCompiler;
import com.vallalor.loom.lang.frontend.FrontendContext;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.frontend.PrecompilerStage;
import com.vallalor.loom.lang.operationHelpers.AbstractNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This class is for compiling Container nodes.
 */
public class ContainerCompiler extends AbstractNodeCompiler<ContainerCompiler.InternalStructure>
        implements ContainsNodes {

    /**
     * Set by preCompile and used by frontendCompile to compile the body; it is also stored in
     * InternalStructure, so refineTypes reaches the same compiler.
     */
    private FrontendCompiler frontendCompiler;
    /**
     * Null until preCompile runs; holds the precompiled container, its node map and the outer
     * context that receives errors.
     */
    private ContainerFrontendContext context;

    /**
     * Gives the input namespace names passed to the base class. Example: a plain Container with no
     * inputs gets DEFAULT_NAME_LIST, and one with inputs "left" and "right" gets those two keys. A
     * subclass with no inputs gets an empty key set, because the exact-class test fails.
     */
    private static Collection<String> getInputNamespaceKeyset(Container containerNode) {
        // A plain Container without input namespaces uses the default name list;
        // subclasses of the Container class always use their own namespace keys
        if (containerNode.getClass() == Container.class
                && containerNode.getNamespacesToInput().isEmpty()) {
            return DEFAULT_NAME_LIST;
        } else {
            return containerNode.getNamespacesToInput().keySet();
        }
    }

    /**
     * Makes the same choice as getInputNamespaceKeyset, applied to the output namespaces.
     */
    private static Collection<String> getOutputNamespaceKeyset(Container containerNode) {
        // A plain Container without output namespaces uses the default name list;
        // subclasses of the Container class always use their own namespace keys
        if (containerNode.getClass() == Container.class
                && containerNode.getNamespacesToOutput().isEmpty()) {
            return DEFAULT_NAME_LIST;
        } else {
            return containerNode.getNamespacesToOutput().keySet();
        }
    }

    /** Create a ContainerCompiler. */
    private ContainerCompiler(Container containerNode) {
        // ImmutableList.copyOf copies the keys, so later changes to the node's namespace maps do
        // not alter the inputs and outputs declared here.
        super(
                true,
                ImmutableList.copyOf(getInputNamespaceKeyset(containerNode)),
                ImmutableList.copyOf(getOutputNamespaceKeyset(containerNode)));
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Container and Group share one factory that ignores every argument but the node; create
        // casts the node to Container, so each registered class is handled as a Container.
        return ImmutableMap.of(
                Container.class, (node, fedExprCompiler, connectionMetadataProvider, fieldOrder, authentication) -> create(node),
                Group.class, (node, fedExprCompiler, connectionMetadataProvider, fieldOrder, authentication) -> create(node));
    }

    /** Create a ContainerCompiler. */
    public static ContainerCompiler create(Node node) {
        // A new instance per node is needed, because preCompile stores per-node state in this
        // object's fields.
        return new ContainerCompiler((Container) node);
    }

    /** Performs the pre-compile step on Container nodes. */
    @Override
    public void preCompile(Node node, PrecompilerStage precompiler, FrontendContext outerContext, List<RunToSpecifier> runToSpecifiers)
            throws LangUserException {
        Container containerNode = (Container) node;
        // A fresh inner compiler over the same precompiler stage; frontendCompile and refineTypes
        // later use this one for the body.
        this.frontendCompiler = new FrontendCompiler(precompiler);
        // The remaining methods depend on this context, so they must not be called before
        // preCompile.
        this.context =
                this.frontendCompiler.preCompileContainer(containerNode, outerContext, runToSpecifiers);
    }

    @Override
    @Nonnull
    public Map<String, PrecompiledNode> getPrecompiledNodes() {
        // The body's precompiled nodes keyed by node id, as filled in by preCompileContainer.
        return context.containerContext.getPreCompiledNodeMap();
    }

    @Override
    @Nonnull
    public Map<String, OutputEndpoint> getOutputEndpoints() {
        // Reads the endpoints from the node that was precompiled, so the result reflects what
        // preCompile was given.
        Container originalNode = (Container) context.precompiledContainerNode.getOriginalNode();
        return originalNode.getNamespacesToOutput();
    }

    @Override
    public boolean isEmpty(Node node) {
        // Rejects a node that is not a Container with IllegalArgumentException before the cast.
        Preconditions.checkArgument (node instanceof Container);
        Container containerNode = (Container) node;
        boolean inputIsEmpty = containerNode.getNamespacesToInput().isEmpty();
        boolean outputIsEmpty = containerNode.getNamespacesToOutput().isEmpty();
        // A missing body, a null node list and an empty node list all count as an empty body.
        boolean bodyIsEmpty = (containerNode.getLoomContainer() == null
            || containerNode.getLoomContainer().getNodes() == null 
            || containerNode.getLoomContainer().getNodes().isEmpty());
        // Example: no inputs, no outputs and no body nodes gives true; a single output endpoint
        // makes it false.
        return inputIsEmpty && outputIsEmpty && bodyIsEmpty;
    }

    @Override
    public FrontendResults<InternalStructure> frontendCompile(
            FrontendCompileContext frontendCompileContext,
            FlowEditSession flowEditSession)
            throws LoomException {
        // preCompile must have run; with assertions disabled, a missing context fails on the next
        // line instead.
        assert context != null;
        // Outer node properties are added to the container context before the body compile, which
        // runs against that context.
        context.containerContext.addNodeProperties(
                frontendCompileContext.getNodeProperties());
        TypeNamespace inputNamespace = frontendCompileContext.getInputNamespace();
        Node node = frontendCompileContext.getNode();
        Path docPath = frontendCompileContext.getDocPath();

        Container containerNode = (Container) node;
        // The body's scope is the outer parameters plus the container's provided parameters; see
        // createParameterScope.
        ParameterScope parameterScope =
                createParameterScope(containerNode, inputNamespace.parameterScope);

        // Compile the body of the Container
        FrontendContext innerContext = frontendCompiler
            .compileContainer(context, parameterScope, docPath, flowEditSession);

        // Errors accumulated in the inner context must be transferred to the outer
        innerContext.transferErrorsTo(context.outerContext);

        // This InternalStructure is used later by refineTypes(), generateCompilerParams()
        // and innerNsToOuterOutputNs().
        InternalStructure internalStructure = new InternalStructure(
            containerNode, parameterScope, frontendCompiler, docPath);

        // An empty container passes its input namespace through unchanged. Otherwise the outputs
        // take their types from the inner output endpoints but keep the outer parameter scope, so
        // parameters defined for the body do not reach the output.
        TypeNamespace outputNamespace = isEmpty(containerNode)
                ? inputNamespace : createOutputNamespace(containerNode, innerContext, inputNamespace.parameterScope);

        // The inner context goes into the results because refineTypes and generateCompilerParams
        // read it from there.
        return new ContainerFrontendResults<>(outputNamespace, internalStructure, inputNamespace, innerContext, innerContext.getNodePropertiesPerNode());
    }

    @Override
    public boolean refineTypes(
            FrontendResults<InternalStructure> frontendResults, List<NodePropertyError> errors)
            throws LoomException {
        // The cast relies on frontendCompile having returned ContainerFrontendResults.
        ContainerFrontendResults<InternalStructure> containerResults = (ContainerFrontendResults<InternalStructure>) frontendResults;
        InternalStructure nodeInfo = frontendResults.nodeInfo;
        // We first need to tell the inner FrontendCompiler to refine the types of the nodes at the start of the document
        Collection<String> nodeIds = calcInputNodes(nodeInfo.containerNode);
        // Refinement starts at the body's entry nodes and uses the inner compiler saved in
        // InternalStructure; its boolean result is returned unchanged.
        return nodeInfo.innerCompiler.refineStartWithNodes(
                nodeIds,
                containerResults.frontendContext);
    }

    /**
     * Always throws UnsupportedOperationException; no logical model is built for a container here.
     */
    @Override
    public LogicalModelNamespace backendCompile(LogicalModelNamespace logicalModelNamespace,
                                                FrontendResults<InternalStructure> frontendResults,
                                                FlowEditSession flowEditSession) {

        // Container nodes need to create the execution plan directly,
        // so callers should use generatePlan instead of backendCompile.
        throw new UnsupportedOperationException(
                "Container nodes are special, then need to create the execution plan" +
                "directly, so callers should use generatePlan instead of backendCompile.  " +
                "If we" +
                "find this is not true, the commented out code above should work for " +
                "generating the" +
                "logical models.");
    }

    /**
     * Builds the backend input for the body from the inner context of this compile: the entry
     * nodes resolved to precompiled nodes, the full node map and the per-node frontend results.
     */
    public BackendCompiler.BackEndCompilerParams generateCompilerParams(FrontendResults<InternalStructure> frontendResults) {
        ContainerFrontendResults<InternalStructure> containerResults = (ContainerFrontendResults<InternalStructure>) frontendResults;
        InternalStructure nodeInfo = frontendResults.nodeInfo;
        Map<String,PrecompiledNode> nodeMap = containerResults.frontendContext.getPreCompiledNodeMap();
        // Entry ids come from calcInputNodes: a plain Container starts from its input endpoints'
        // nodes, and a subclass starts from its body's initial nodes.
        Collection<PrecompiledNode> startNodes = calcPrecompiledNodes(
                calcInputNodes(nodeInfo.containerNode), nodeMap);
        return new BackendCompiler.BackEndCompilerParams(startNodes, nodeMap, containerResults.frontendContext.getFrontendResultsMap());
    }

    /**
     * Re-keys values held by inner node id and namespace under the container's own output
     * namespace names; see ContainerCompilerUtilities.
     */
    public <T> Map<String, T> innerNsToOuterOutputNs(FrontendResults<InternalStructure> frontendResults, Map<String, Map<String, T>> input) {
        InternalStructure nodeInfo = frontendResults.nodeInfo;
        Container initialNode = nodeInfo.containerNode;
        return ContainerCompilerUtilities.innerNsToOuterOutputNs(initialNode.getNamespacesToOutput(), input);
    }

    private ParameterScope createParameterScope(
        Container containerNode, ParameterScope parentScope) {
        // A new scope is built rather than reusing the parent's, so parameters added here stay
        // inside this container.
        ParameterScope parameterScope = new ParameterScope();
        // Every parent parameter is copied in first, so the body sees the outer parameters.
        for (Map.Entry<String, ParameterDefinition> param : parentScope.getParameters().entrySet()) {
            // The inner try turns a document exception into a LangUserException with its own error
            // code, keeping the source and status code. The outer catch records it on the outer
            // context and the loop goes on, so one bad parameter does not stop the rest.
            try {
                try {
                    parameterScope.addParameter(param.getKey(), param.getValue());
                } catch (InvalidMaestroDocumentException ex) {
                    throw new LangUserException(
                        new ServerStatusInfo(
                            new TableauErrorCode(-493064181),
                            ex.getServerStatusInfo().getTableauErrorSource(),
                            ex.getServerStatusInfo().getTableauStatusCode()), ex);
                }
            } catch (LangUserException ex) {
                context.outerContext.addError(ex);
            }
        }

        // Provided parameters are optional on the node.
        if (containerNode.getProvidedParameters() != null) {
            for (Map.Entry<String, Parameter> param :
                containerNode.getProvidedParameters().entrySet()) {
                try {
                    try {
                        // Each value is evaluated against the parent scope, not the new one, so a
                        // provided parameter cannot refer to another provided parameter; the value
                        // is cast to String.
                        parameterScope.addParameterLegacy(param.getKey(), (String) param.getValue().getValue(parentScope));
                    } catch (MaestroDocumentException e) {
                        throw new LangUserException(new ServerStatusInfo(
                                new TableauErrorCode(873223362),
                                e.getServerStatusInfo().getTableauErrorSource(),
                                e.getServerStatusInfo().getTableauStatusCode()), e);
                    }
                } catch (LangUserException ex) {
                    context.outerContext.addError(ex);
                }
            }
        }
        // Returned even when some parameters failed; those failures show up only as errors on the
        // outer context.
        return parameterScope;
    }

    /**
     * Each output namespace gets the types the inner context reports for its endpoint. Example:
     * output "out" pointing at node n1's namespace "Default" puts n1's output types under "out".
     */
    private TypeNamespace createOutputNamespace(
        Container containerNode,
        FrontendContext innerContext,
        ParameterScope outerParameterScope) {

        ImmutableMap.Builder<String, TypeEnvironment> typeEnvironments =
            ImmutableMap.builder();
        for (Map.Entry<String, OutputEndpoint> output :
            containerNode.getNamespacesToOutput().entrySet()) {
            String namespace = output.getKey();
            OutputEndpoint outputEndpoint = output.getValue();
            TypeEnvironment outputTypes = innerContext.getOutputTypes(outputEndpoint);
            typeEnvironments.put(namespace, outputTypes);
        }
        // Paired with the outer parameter scope that frontendCompile passes in.
        return new TypeNamespace(outerParameterScope, typeEnvironments.build());
    }

    /**
     * Returns the ids of the body nodes where refinement and the backend start.
     */
    private Collection<String> calcInputNodes(Container containerNode) {
        // Exact-class test: any subclass uses its body's declared initial nodes instead of its
        // input endpoints.
        if (containerNode.getClass() != Container.class) {
            return containerNode.getLoomContainer().getInitialNodes();
        } else {
            // Calc the input nodes from the input namespaces
            return Collections2.transform(
                containerNode.getNamespacesToInput().values(),
                endpoint -> endpoint.nodeId
            );
        }
    }

    private Collection<PrecompiledNode> calcPrecompiledNodes(Collection<String> nodeIds, Map<String,PrecompiledNode> nodes) {
        // Guava's transform returns a lazy view, so the node-map lookups happen each time the
        // collection is iterated, not here.
        return Collections2.transform(
                nodeIds,
                nodes::get
        );
    }

    @VisibleForTesting
    public ContainerFrontendContext getContext() {
        return context;
    }

    /**
     * Carries per-node data from frontendCompile to refineTypes, generateCompilerParams and
     * innerNsToOuterOutputNs.
     */
    protected static class InternalStructure {
        Container containerNode;
        ParameterScope parameterScope;
        /**
         * refineTypes calls refineStartWithNodes on this compiler, the same one that compiled the
         * body.
         */
        FrontendCompiler innerCompiler;
        Path docPath;

        public InternalStructure(Container containerNode, ParameterScope parameterScope, FrontendCompiler innerCompiler, Path docPath) {
            this.containerNode = containerNode;
            this.parameterScope = parameterScope;
            this.innerCompiler = innerCompiler;
            this.docPath = docPath;
        }
    }
}
