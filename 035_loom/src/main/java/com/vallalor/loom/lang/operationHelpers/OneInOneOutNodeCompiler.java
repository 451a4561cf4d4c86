/*
 * Compiles a node with exactly one input and one output. frontendCompile seeds the output type
 * environment as a copy of the input and lets feCompile edit it while recording changes in a fresh
 * NodeChangeInfo. It then lets refineNodeProperties adjust the node properties from feCompile's
 * results. refineTypes and backendCompile are final and only unwrap the stored FrontendResults to
 * the default environment or model before calling refine and beCompile, so subclasses change
 * behaviour only through the abstract hooks.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operations.FrontendCompileContext;

import java.nio.file.Path;
import java.util.List;

public abstract class OneInOneOutNodeCompiler<T> extends AbstractNodeCompiler<T> {
    public OneInOneOutNodeCompiler(boolean isOpen) {
        super(isOpen);
    }

    @Override
    public FrontendResults<T> frontendCompile(
            FrontendCompileContext frontendCompileContext,
            FlowEditSession flowEditSession)
            throws LoomException {
        TypeNamespace inputNamespace = frontendCompileContext.getInputNamespace();
        Node node = frontendCompileContext.getNode();
        Path docPath = frontendCompileContext.getDocPath();
        List<NodePropertyError> errors = frontendCompileContext.getErrors();

        // This is checked only when assertions are enabled; backendCompile enforces the same
        // single-input rule with a Preconditions check that always runs.
        assert inputNamespace.typeEnvironments.size() == 1;

        ParameterScope parameterScope = inputNamespace.parameterScope;
        TypeEnvironment inputTypeEnv = inputNamespace.getDefault();

        // The output starts as a copy of the input types.
        TypeEnvironment outputTypeEnv = copyTypeEnvironment(inputTypeEnv);
        // This wraps the very environment that is passed to feCompile below, so the types
        // feCompile adds or changes are what the results expose as output.
        TypeNamespace outputNamespace = new TypeNamespace(parameterScope, outputTypeEnv);

        // It starts empty and is filled only by feCompile, and it is stored in the results,
        // whereas the many-input compiler stores null.
        NodeChangeInfo nodeChangeInfo = new NodeChangeInfo();
        // Node-specific compilation, which fills in the output type environment.
        T internalResults = feCompile(parameterScope, inputTypeEnv, outputTypeEnv, nodeChangeInfo, errors, node, docPath);

        // This must come after feCompile because it depends on internalResults, and the properties
        // it returns, not the original ones, go into the results.
        FlowNodeProperties flowNodeProperties =
                refineNodeProperties(frontendCompileContext.getNodeProperties(), node.getId(), internalResults);

        return new FrontendResults<>(outputNamespace, internalResults, inputNamespace, nodeChangeInfo, flowNodeProperties);
    }

    protected abstract FlowNodeProperties refineNodeProperties(FlowNodeProperties nodeProperties, String nodeId, T internalResults);

    @Override
    public final boolean refineTypes(FrontendResults<T> frontendResults, List<NodePropertyError> errors) throws LoomException {
        TypeEnvironment inputTypeEnv = frontendResults.inputTypes.getDefault();
        TypeEnvironment outputTypeEnv = frontendResults.outputTypes.getDefault();
        return refine(inputTypeEnv, outputTypeEnv, frontendResults.nodeInfo, errors);
    }

    @Override
    public final LogicalModelNamespace backendCompile(LogicalModelNamespace logicalModelNamespace,
                                                      FrontendResults<T> frontendResults,
                                                      FlowEditSession flowSessionContext) throws LoomException {
        // A model namespace with zero or several entries fails here with IllegalArgumentException
        // before beCompile runs.
        Preconditions.checkArgument(logicalModelNamespace.size() == 1, "Node must have 1 input.");

        T internal = frontendResults.nodeInfo;
        TypeEnvironment outputTypeEnv = frontendResults.outputTypes.getDefault();
        LogicalModel logicalModelIn = logicalModelNamespace.getDefault();

        LogicalModel logicalModelOut = beCompile(logicalModelIn, outputTypeEnv, internal);
        return new LogicalModelNamespace(logicalModelOut);
    }

    protected abstract T feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path doc_path) throws LoomException;

    protected abstract boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv, T internalResults,
                                              List<NodePropertyError> errors) throws LoomException;

    protected abstract LogicalModel beCompile(LogicalModel logicalModelIn, TypeEnvironment outputTypeEnv, T internal)
            throws LoomException;
}
