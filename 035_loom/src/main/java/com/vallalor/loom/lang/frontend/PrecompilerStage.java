package com.vallalor.loom.lang.frontend;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.exceptions.frontend.UnknownOperationType;
import com.vallalor.loom.lang.GlobalContext;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.lang.operations.ContainsNodes;
import com.vallalor.loom.lang.operations.NodeCompiler;
import com.vallalor.loom.runtime.Authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The first frontend stage: finds the compiler of every node of a flow (or of a container's inner
 * flow), wires each node's input namespaces to the outputs feeding them, hashes each node, and
 * records the result as PrecompiledNodes in a new FrontendContext. Nodes are precompiled after the
 * nodes feeding them; container nodes precompile their inner flow once the outer flow is done.
 */
public class PrecompilerStage {
    /** Node id of the output an unconnected input is mapped to. */
    public static final String UNRESOLVED_NODE_ID = "UNRESOLVED\u0001";

    private final NodeCompilerFactory nodeCompilerFactory;
    private final ExpressionCompiler expressionCompiler;
    private final DisplayProps displayProps;
    private final NodeHashProvider nodeHashProvider;

    public PrecompilerStage(NodeCompilerFactory nodeCompilerFactory, ExpressionCompiler expressionCompiler,
                            DisplayProps displayProps, NodeHashProvider nodeHashProvider) {
        this.nodeCompilerFactory = nodeCompilerFactory;
        this.expressionCompiler = expressionCompiler;
        this.displayProps = displayProps;
        this.nodeHashProvider = nodeHashProvider;
    }

    /** Precompiles a whole flow document. */
    public FrontendContext preCompileLoomDoc(LoomContainer loomDoc, List<RunToSpecifier> runToSpecifiers,
                                             Optional<Authentication> authentication, GlobalContext globalContext)
            throws LangUserException {
        FlowNodeProperties nodeProperties = new FlowNodeProperties(
                loomDoc.getNodeProperties() != null ? new HashMap<>(loomDoc.getNodeProperties()) : new HashMap<>());
        return preCompileLoomDoc(NodePath.ROOT, loomDoc, nodeProperties, null, new ArrayList<>(), new ArrayList<>(),
                ArrayListMultimap.create(), runToSpecifiers, authentication, globalContext);
    }

    /**
     * Precompiles the flow of a container at path. The fixup brings the outer nodes feeding the
     * container's inputs in; errors go to the given (outer) collections.
     */
    public FrontendContext preCompileLoomDoc(NodePath path,
                                             LoomContainer loomDoc,
                                             FlowNodeProperties nodeProperties,
                                             ContainerNameFixup containerNameFixup,
                                             List<LangUserException> errors,
                                             List<LangUserException> warnings,
                                             ListMultimap<NodePath, LangUserException> nodeErrors,
                                             List<RunToSpecifier> runToSpecifiers,
                                             Optional<Authentication> authentication,
                                             GlobalContext globalContext) throws LangUserException {
        Map<InputEndpoint, OutputEndpoint> inputToOutputMap = new HashMap<>();
        Map<String, PrecompiledNode> precompiledNodes = new LinkedHashMap<>();
        if (containerNameFixup != null) {
            inputToOutputMap.putAll(containerNameFixup.getInputOutputBridge());
            precompiledNodes.putAll(containerNameFixup.getPrecompiledNodeAdditions());
        }
        FrontendContext context = new FrontendContext(path, inputToOutputMap, precompiledNodes, errors, warnings,
                nodeErrors, runToSpecifiers, authentication, globalContext);
        if (nodeProperties != null) {
            context.nodePropertiesPerNode = nodeProperties;
        }

        Map<String, Node> nodes = loomDoc.getNodes();
        for (Node node : nodes.values()) {
            for (NodeEdge edge : node.getNextNodes()) {
                inputToOutputMap.put(InputEndpoint.of(edge.nextNodeId, edge.nextNamespace),
                        OutputEndpoint.of(node.getId(), edge.namespace));
            }
            if (node.getNextNodes().isEmpty()) {
                context.endNodes.add(node.getId());
            }
        }

        Map<String, DataConnection> connections = loomDoc.getConnections();
        nodeHashProvider.pushParameterScope(loomDoc.getParameters());
        try {
            Map<String, NodeCompiler<?>> compilers = new LinkedHashMap<>();
            for (Node node : nodes.values()) {
                NodeCompiler<?> compiler = getNodeCompiler(node, context);
                if (compiler == null) {
                    throw new UnknownOperationType(new ServerStatusInfo(new TableauErrorCode(-19153788),
                            TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT), node);
                }
                compilers.put(node.getId(), compiler);
            }

            // Precompile in dependency order: a node waits until the nodes feeding it are done.
            List<Node> pending = new ArrayList<>(nodes.values());
            while (!pending.isEmpty()) {
                boolean progressed = false;
                for (Node node : new ArrayList<>(pending)) {
                    NodeCompiler<?> compiler = compilers.get(node.getId());
                    if (inputsReady(node, compiler, inputToOutputMap, precompiledNodes, nodes) || !progressedPossible(pending, compilers, inputToOutputMap, precompiledNodes, nodes)) {
                        Map<String, PrecompiledNodeAndNamespace> inputs =
                                wireInputs(node, compiler, context, inputToOutputMap, precompiledNodes);
                        precompiledNodes.put(node.getId(),
                                createPrecompiledNode(node, context, compiler, inputs, connections, runToSpecifiers));
                        pending.remove(node);
                        progressed = true;
                    }
                }
                if (!progressed) {
                    break;
                }
            }
            context.setCompilationStage(FrontendCompilationStage.preCompiled);

            // Containers hash their inner nodes, so the document's parameter scope is still pushed here.
            for (Node node : nodes.values()) {
                NodeCompiler<?> compiler = precompiledNodes.get(node.getId()).getNodeCompiler();
                if (compiler instanceof ContainsNodes) {
                    ((ContainsNodes) compiler).preCompile(node, this, context, runToSpecifiers);
                }
            }
        } finally {
            nodeHashProvider.popParameterScope();
        }
        return context;
    }

    /** The compiler registered for the node's type, or null for an unknown type. */
    public NodeCompiler<?> getNodeCompiler(Node node, FrontendContext context) {
        Optional<Authentication> authentication =
                context.getAuthentication() != null ? context.getAuthentication() : Optional.empty();
        return nodeCompilerFactory.createNodeCompiler(node, expressionCompiler, context.getConnectionMetadataProvider(),
                displayProps, authentication);
    }

    /** Hashes the node with its inputs and makes its PrecompiledNode under the context's path. */
    public PrecompiledNode createPrecompiledNode(Node node,
                                                 FrontendContext context,
                                                 NodeCompiler<?> nodeCompiler,
                                                 Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces,
                                                 Map<String, DataConnection> connections,
                                                 List<RunToSpecifier> runToSpecifiers) {
        String hash = nodeHashProvider.hashNode(node, inputNodesAndNamespaces, connections, nodeCompiler,
                runToSpecifiers);
        NodePath parent = context.path != null ? context.path : NodePath.ROOT;
        return new PrecompiledNode(node, parent.makeChild(node.getId()), hash, inputNodesAndNamespaces, nodeCompiler);
    }

    private static boolean inputsReady(Node node, NodeCompiler<?> compiler, Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
                                       Map<String, PrecompiledNode> precompiledNodes, Map<String, Node> nodes) {
        for (String input : compiler.getInputNames()) {
            OutputEndpoint supplier = inputToOutputMap.get(InputEndpoint.of(node.getId(), input));
            if (supplier != null && nodes.containsKey(supplier.nodeId) && !precompiledNodes.containsKey(supplier.nodeId)) {
                return false;
            }
        }
        return true;
    }

    /** False when no pending node can be precompiled (a cycle): the rest is then taken as it is. */
    private static boolean progressedPossible(List<Node> pending, Map<String, NodeCompiler<?>> compilers,
                                              Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
                                              Map<String, PrecompiledNode> precompiledNodes, Map<String, Node> nodes) {
        for (Node node : pending) {
            if (inputsReady(node, compilers.get(node.getId()), inputToOutputMap, precompiledNodes, nodes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each input namespace of the node paired with the precompiled node and namespace feeding it.
     * An unconnected input is mapped to the unresolved output and left out of the pairs.
     */
    private static Map<String, PrecompiledNodeAndNamespace> wireInputs(Node node, NodeCompiler<?> compiler,
                                                                       FrontendContext context,
                                                                       Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
                                                                       Map<String, PrecompiledNode> precompiledNodes) {
        Map<String, PrecompiledNodeAndNamespace> inputs = new HashMap<>();
        for (String input : compiler.getInputNames()) {
            InputEndpoint inputEndpoint = InputEndpoint.of(node.getId(), input);
            OutputEndpoint supplier = inputToOutputMap.get(inputEndpoint);
            PrecompiledNode supplierNode = supplier == null ? null : precompiledNodes.get(supplier.nodeId);
            if (supplierNode != null) {
                inputs.put(input, PrecompiledNodeAndNamespace.from(supplierNode, supplier.namespace));
            } else {
                OutputEndpoint unresolved = OutputEndpoint.of(UNRESOLVED_NODE_ID, node.getId() + "/" + input);
                inputToOutputMap.put(inputEndpoint, unresolved);
                context.unresolvedInputs.put(unresolved, inputEndpoint);
            }
        }
        return inputs;
    }
}
