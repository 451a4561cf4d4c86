package com.vallalor.loom.lang.frontend;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.exceptions.MaestroDocumentExceptionWrapper;
import com.vallalor.loom.exceptions.frontend.InputNodeExpressionError;
import com.vallalor.loom.exceptions.frontend.InvalidOutputNamespace;
import com.vallalor.loom.exceptions.frontend.NoFieldInputException;
import com.vallalor.loom.exceptions.frontend.NotAllInputsProvided;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.operations.FrontendCompileContext;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles every precompiled node once, inputs before consumers, and stores each node's
 * FrontendResults in the results map under the node id. Downstream nodes read their input type
 * environments from those stored results.
 */
class TypeEnvironmentStage {

    private static Logger s_logger = LoggerFactory.getLogger(TypeEnvironmentStage.class);

    /** Builds type environments as part of the frontend compilation stage. */
    static void buildTypeEnvironments(
            FrontendContext frontendContext,
            ParameterScope parameterScope,
            Path docPath,
            FlowEditSession flowEditSession)
        throws LoomException {
        // Only valid directly after pre-compilation. A second call fails here because the stage
        // has already moved past preCompiled.
        Preconditions.checkArgument(frontendContext.compilationStage == FrontendCompilationStage.preCompiled,
            "We can only build a type environment after the pre-compile stage.");

        buildTypeEnvironments(frontendContext.inputToOutputMap, frontendContext.preCompiledNodeMap,
                frontendContext.nodePropertiesPerNode, parameterScope, docPath, frontendContext.nodeErrors,
                frontendContext.frontendResultsMap, frontendContext.runToSpecifiers, flowEditSession);

        // Reached only when no exception escapes, so a failed build leaves the stage at
        // preCompiled.
        frontendContext.compilationStage = FrontendCompilationStage.typeEnvironmentsBuilt;
    }

    private static void buildTypeEnvironments(
            Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
            Map<String, PrecompiledNode> preCompiledNodeMap,
            FlowNodeProperties nodePropertiesPerNode,
            ParameterScope parameterScope,
            Path docPath,
            Multimap<NodePath, LangUserException> nodeErrors,
            Map<String, FrontendResults<?>> results,
            List<RunToSpecifier> runToSpecifiers,
            FlowEditSession flowEditSession)
        throws LoomException {
        // Map iteration order does not affect the outcome: each call compiles its inputs first and
        // skips nodes that already have results.
        for (PrecompiledNode precompiledNode : preCompiledNodeMap.values()) {
            buildTypeEnvironmentForNode(
                    precompiledNode, nodePropertiesPerNode, inputToOutputMap, parameterScope, docPath, results,
                    nodeErrors, runToSpecifiers, flowEditSession);
        }
    }

    /**
     * Before we get to actual execution we need to go through the entire graph and set up all the types for all nodes. Here
     * we recursively call through the nodes and then call 'compile' so that the type environments that fall out for the
     * output are set up
     *
     * @param precompiledNode                               Node that we are trying to visit.
     * @param nodePropertiesPerNode                         The properties of the nodes at each instruction pointer.
     * @param inputToOutputMap                              Mapping of inputs to outputs.
     * @param parameterScope                                Specifies the current parameter scope.
     * @param docPath                                       The path to the workbook.
     * @param resultsMap                                    Mapping of identifiers and their representation.
     * @param nodeErrors                                    Mapping of endpoints and their existing errors.
     * @param runToSpecifiers                               Specifies that specific nodes should be compiled.
     * @throws LoomException                                The class is thrown when a throwable object with an error
     *                                                      other than system or java errors occurs.
     */
    static void buildTypeEnvironmentForNode(
            PrecompiledNode precompiledNode,
            FlowNodeProperties nodePropertiesPerNode,
            Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
            ParameterScope parameterScope,
            Path docPath,
            Map<String, FrontendResults<?>> resultsMap,
            Multimap<NodePath, LangUserException> nodeErrors,
            List<RunToSpecifier> runToSpecifiers,
            FlowEditSession flowEditSession)
        throws LoomException {
        // The results map doubles as the visited set. A node reached again through another
        // consumer returns at once instead of compiling twice.
        String precompiledNodeId = precompiledNode.getId();

        // If we've already got one then we've been hit from a different input.
        if (resultsMap.containsKey(precompiledNodeId)) {
            return;
        }
        // Keys are this node's input namespaces. build() rejects duplicate keys, so a namespace
        // must not be filled both as unresolved and from an input node.
        ImmutableMap.Builder<String, TypeEnvironment> typeNamespaceBuilder = ImmutableMap.builder();

        // Runs before the inputs are visited so the node still compiles with error types in place
        // of the missing inputs.
        createErrorsForMissingInputs(precompiledNode, nodeErrors, typeNamespaceBuilder);

        // These are the results of the compilation.  We need to visit each input and make sure it has results made all the way up the
        // chain, and then get the results and make sure it has an output of the correct name.

        // Recursively visit all nodes, and make sure there's an entry for the output that the input is expecting.
        for (Map.Entry<String, PrecompiledNode> input : precompiledNode.getInputNodes().entrySet()) {
            String inputNamespace = input.getKey();
            PrecompiledNode outputNode = input.getValue();
            InputEndpoint inputEndpoint = InputEndpoint.of(precompiledNodeId, inputNamespace);

            // An upstream node is compiled on demand, so this node's compile always sees finished
            // output types for every connected input.
            FrontendResults<?> outputResults = resultsMap.get(outputNode.getId());
            if (outputResults == null) {
                // We haven't done this yet, so recursively dig through.
                buildTypeEnvironmentForNode(
                        outputNode, nodePropertiesPerNode, inputToOutputMap, parameterScope, docPath, resultsMap,
                        nodeErrors, runToSpecifiers, flowEditSession);
                outputResults = resultsMap.get(outputNode.getId());
                // Holds because the recursive call either returned early on an existing entry or
                // stored a result before returning. The check runs only with assertions enabled.
                assert (outputResults != null); // We compiled the node, so it must have produced results.
            }
            processOutputTypeEnvironment(precompiledNode, inputToOutputMap, nodeErrors, typeNamespaceBuilder, input,
                inputEndpoint, outputResults);
        }

        // Ok, we've now gotten all the input namespaces figured out, and we have a build a map that we can give to the compiler.
        // Lets actually compile.
        FlowNodeProperties flowNodeProperties = getFlowNodeProperties(precompiledNode, nodePropertiesPerNode);
        // The result is stored after compiling, and later visits of this node return early because
        // of it. Its node properties are then re-added, filtered to this node's id. Children
        // filter by their input nodes' ids (see getFlowNodeProperties), so that entry must exist
        // before any child compiles.
        FrontendResults<?> result = doFrontendCompileAndGetResult(
                precompiledNode, parameterScope, docPath, nodeErrors, runToSpecifiers,
                typeNamespaceBuilder, flowNodeProperties, flowEditSession);
        // Add the results; stash away the flow node properties we need in case our children need them
        resultsMap.put(precompiledNodeId, result);
        // Save the props for the nodes id since it may not be the same as the precompiled node's since it hit reduceInto. We need it's ID to refer to
        // it again from our children.
        nodePropertiesPerNode.add(result.nodeProperties.filter(Collections.singletonList(precompiledNodeId)));
    }

    private static FrontendResults<?> doFrontendCompileAndGetResult(PrecompiledNode precompiledNode, ParameterScope parameterScope, Path docPath,
            Multimap<NodePath, LangUserException> nodeErrors, List<RunToSpecifier> runToSpecifiers,
            ImmutableMap.Builder<String, TypeEnvironment> typeNamespaceBuilder, FlowNodeProperties flowNodeProperties, FlowEditSession flowEditSession)
        throws LoomException {
        TypeNamespace typeNamespace = new TypeNamespace(parameterScope, typeNamespaceBuilder.build());

        FrontendResults<?> result;
        // The compile context appends property errors here rather than throwing, so a compile can
        // succeed and still report errors.
        final List<NodePropertyError> errors = new LinkedList<>();

        try {
            // Document exceptions are rethrown wrapped. Only LangUserException is turned into
            // error results below.
            try {
                // Create other information that goes builds the type environments
                FrontendCompileContext feCompileContext = new FrontendCompileContext(
                        typeNamespace, precompiledNode.originalNode, flowNodeProperties, docPath, errors, runToSpecifiers,
                        flowEditSession);

                // I guess we need to compile!
                result = precompiledNode.nodeCompiler.frontendCompile(feCompileContext, flowEditSession);
                // Reached only on a successful compile. The failure path records collected errors
                // under this node's path without re-keying them.
                processNodeErrors(precompiledNode, nodeErrors, errors);
            } catch (MaestroDocumentException documentException) {
                throw new MaestroDocumentExceptionWrapper(documentException);
            }
        } catch (LangUserException langException) {
            // Errors gathered before the throw are kept alongside the exception itself.
            if (!errors.isEmpty()) {
                nodeErrors.putAll(precompiledNode.getNodePath(), errors);
            }
            // A user error does not stop the build. The node gets error-typed outputs so its
            // consumers still compile.
            result = processTypeBuildingError(typeNamespace, precompiledNode, langException, nodeErrors);
            s_logger.info("Created error frontend results for node {} throwing user exception", precompiledNode.getNodePath(), langException);
        }

        return result;
    }

    /**
     * Find the associated output and put it into the type namespace builder.
     *
     * @param precompiledNode                               Node that we are trying to visit.
     * @param inputToOutputMap                              Mapping of inputs to outputs.
     * @param nodeErrors                                    Mapping of endpoints and their existing errors.
     * @param typeNamespaceBuilder                          Creates a new mapping of an endpoint to its TypeEnvironment.
     * @param input                                         Mappings of node namespace and PrecompiledNode.
     * @param inputEndpoint                                 Identifier of a node's input parameter.
     * @param outputResults                                 Representation of output results.
     */
    private static void processOutputTypeEnvironment(
            PrecompiledNode precompiledNode,
            Map<InputEndpoint, OutputEndpoint> inputToOutputMap,
            Multimap<NodePath, LangUserException> nodeErrors,
            ImmutableMap.Builder<String, TypeEnvironment> typeNamespaceBuilder,
            Map.Entry<String, PrecompiledNode> input,
            InputEndpoint inputEndpoint,
            FrontendResults<?> outputResults) {
        // Every entry of getInputNodes must have a mapping here, because outputEndpoint is
        // dereferenced without a null check.
        OutputEndpoint outputEndpoint = inputToOutputMap.get(inputEndpoint);
        TypeEnvironment typeEnv = outputResults.outputTypes.get(outputEndpoint.namespace);
        if (typeEnv == null) {
            // We have built the results, but we don't have the output that the input requested. Record an error and
            // use an error type environment for that output so the node can still be compiled.
            typeEnv = new TypeEnvironment(true, (TypeEnvironment) null);
            // Stored in the producer's results, so later consumers of the same output namespace
            // find this environment and record no further InvalidOutputNamespace.
            outputResults.outputTypes.typeEnvironments.put(outputEndpoint.namespace, typeEnv);
            nodeErrors.put(precompiledNode.getNodePath(), new InvalidOutputNamespace(
                    new ServerStatusInfo(new TableauErrorCode(-659728895),
                            TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
                    outputEndpoint, inputEndpoint));
        }
        // Keyed by this node's input namespace, not by the producer's output namespace.
        typeNamespaceBuilder.put(input.getKey(), typeEnv);
    }

    /*
     * If the node doesn't have a match input/output entry for every required input then that means we have unresolved inputs. First,
     * we can check to see if we have any unresolved inputs and if so, we need to put an error in to say we're missing some inputs. We
     * just fill in the inputs with an error type so that we can allow the node to limp along to the next step.
     */
    private static void createErrorsForMissingInputs(
            PrecompiledNode precompiledNode,
            Multimap<NodePath, LangUserException> nodeErrors,
            ImmutableMap.Builder<String, TypeEnvironment> typeNamespaceBuilder) {
        // Only unresolved namespaces get error types. Connected inputs are filled later from their
        // producers.
        if (!precompiledNode.allInputsProvided()) {
            nodeErrors.put(precompiledNode.nodePath, new NotAllInputsProvided(
                    new ServerStatusInfo(new TableauErrorCode(2133488940),
                            TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
                    precompiledNode.originalNode));
            Set<String> unresolvedInputs = precompiledNode.unresolvedInputNamespace();
            for (String inputs : unresolvedInputs) {
                typeNamespaceBuilder.put(inputs, new TypeEnvironment(true, (TypeEnvironment) null));
            }
        }
    }

    /**
     * Records the errors collected while compiling a node against the matching node paths.
     */
    private static void processNodeErrors(PrecompiledNode precompiledNode, Multimap<NodePath, LangUserException> nodeErrors,
            List<NodePropertyError> errors) {
        // Errors are either re-keyed to a derived path or kept under this node's path. The list
        // passed in is modified.
        if (!errors.isEmpty()) {
            List<NodePropertyError> removedErrors = new ArrayList<>();

            // NoFieldInputException and InputNodeExpressionError has its own way to include relevant node info, we create a new nodePath based on that info
            // and replacing the error with the containedError within InputNodeExpressionError (if that exists)
            for (NodePropertyError error : errors) {
                // A null nodeId leaves the error under this node's path.
                String nodeId = null;

                if (error instanceof NoFieldInputException) {
                    nodeId = ((NoFieldInputException)error).nodeId;
                    // remove the error from the list, because nodePath is included in the error info already
                    removedErrors.add(error);

                } else if (error instanceof InputNodeExpressionError) {
                    nodeId = ((InputNodeExpressionError)error).nodeId;
                    removedErrors.add(error);
                    // From here the contained error, not the wrapper, is what gets recorded under
                    // the derived path.
                    error = ((InputNodeExpressionError)error).containedError;
                }

                // This is a substring test on the path text. When nodeId already appears in this
                // node's path, no derived-path entry is added.
                if (nodeId != null && !precompiledNode.getNodePath().toString().contains(nodeId)) {
                    nodeErrors.put(new NodePath(precompiledNode.getNodePath(), nodeId), error);
                }
            }

            // Removal happens after the loop because removing inside the for-each would throw
            // ConcurrentModificationException.
            errors.removeAll(removedErrors);
            nodeErrors.putAll(precompiledNode.getNodePath(), errors);
        }
    }

    /*
     * In order to run the compile step, we need to determine the FlowNodeProperties for this node. A node without inputs, or an
     * output node, uses its own properties. Otherwise the properties of all its input nodes are reduced into this node.
     */
    private static FlowNodeProperties getFlowNodeProperties(PrecompiledNode precompiledNode, FlowNodeProperties nodePropertiesPerNode) {
        // The value returned is the result of adding the chosen properties to
        // nodePropertiesPerNode. Source nodes and output nodes use the entry under their own id.
        // Any other node reduces its inputs' properties into its own id. For example, inputs A and
        // B filter to the entries for A and B, and these are reduced into one entry for this node.
        // A single input is simply relabelled to this node's id.
        FlowNodeProperties nodeProperties;

        // We only need to reduce the node properties IF there are any inputs to be reduced with AND this node
        // isn't an output node
        if (precompiledNode.getInputNodes().isEmpty() ||
            (Objects.nonNull(precompiledNode.getOriginalNode()) &&
                NodeBaseType.output == precompiledNode.getOriginalNode().getBaseType())) {
            nodeProperties = nodePropertiesPerNode
                    .filter(Collections.singletonList(precompiledNode.getId()));
        } else {
            // Get all the properties the nodes that come into us per execution path.
            // We will reduce if several properties come in, or just return if there's only one
            nodeProperties = nodePropertiesPerNode
                    .filter(precompiledNode.getInputNodes().entrySet().stream()
                            .map(e -> e.getValue().getId())
                            .collect(Collectors.toList()))
                    .reduceInto(precompiledNode.getId());
        }

        // Pick that one so that children can show up with the node properties again.
        return nodePropertiesPerNode.add(nodeProperties);
    }

    /**
     * When we encounter a user exception in the front end the type environments are empty. We (arbitrarily) will place an
     * error type. This might be helpful for debugging for fields in front of where the error occurred and then
     * this way we're sort of guaranteed to propagate an error across all outputs.
     */
    private static FrontendResults<?> processTypeBuildingError(
            TypeNamespace inputTypeNamespace,
            PrecompiledNode errorNode,
            LangUserException exception,
            Multimap<NodePath, LangUserException> nodeErrors) {
        // The exception is recorded here. The caller adds any partially collected errors
        // separately.
        nodeErrors.put(errorNode.getNodePath(), exception);
        Map<String, TypeEnvironment> outputTypes = new HashMap<>();
        // One error environment is created per declared output name, so every consumer finds the
        // namespace it asks for and the error flows to all downstream nodes.
        for (String outputNamespace : errorNode.nodeCompiler.getOutputNames()) {
            outputTypes.put(outputNamespace, new TypeEnvironment(true, (TypeEnvironment) null));
        }
        // The parameter scope is carried over so downstream namespaces keep resolving parameters.
        TypeNamespace outputTypeNamespace = new TypeNamespace(inputTypeNamespace.parameterScope, outputTypes);
        return new FrontendResults<>(outputTypeNamespace, null, inputTypeNamespace, null);
    }
}
