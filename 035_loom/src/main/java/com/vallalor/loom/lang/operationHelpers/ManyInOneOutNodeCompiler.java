/*
 * Compiles a node that takes several inputs and yields one output in three stages, each of which
 * unpacks shared state and defers to an abstract hook. frontendCompile builds the output type
 * environment with createOutputTypeEnvs, wraps it in a namespace that keeps the input parameter
 * scope, and lets feCompile fill it in. refineTypes and backendCompile then read nodeInfo and the
 * default output types from the FrontendResults that frontendCompile returned, so frontendCompile
 * must run first. Unlike the one-input compilers, the hooks see the whole input namespace rather
 * than a single environment.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.operations.FrontendCompileContext;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ManyInOneOutNodeCompiler<T> extends AbstractNodeCompiler<T> {
    public ManyInOneOutNodeCompiler(
            boolean isOpen,
            ImmutableList<String> inputNodeNames) {
        // The output names are the default name list, which gives the node one default-named
        // output, while the caller chooses the input names.
        super(isOpen, inputNodeNames, AbstractNodeCompiler.DEFAULT_NAME_LIST);
    }

    @Override
    public FrontendResults<T> frontendCompile(FrontendCompileContext frontendCompileContext, FlowEditSession flowEditSession) throws LoomException {
        TypeNamespace inputNamespace = frontendCompileContext.getInputNamespace();
        Node node = frontendCompileContext.getNode();
        Path docPath = frontendCompileContext.getDocPath();
        List<NodePropertyError> errors = frontendCompileContext.getErrors();
        // This is checked only when assertions are enabled, so without them a namespace with one
        // or zero environments reaches the hooks unchecked.
        assert inputNamespace.typeEnvironments.size() > 1;

        ParameterScope parameterScope = inputNamespace.parameterScope;
        TypeEnvironment outputTypeEnvs = createOutputTypeEnvs(node, inputNamespace);
        // outputNamespace holds the same environment object that feCompile is about to fill, so
        // feCompile's additions show up in the returned results.
        TypeNamespace outputNamespace = new TypeNamespace(parameterScope, outputTypeEnvs);

        // Required fields collected while compiling the node.
        Map<String, FieldType> requiredFieldsMap = new HashMap<>();

        // Node-specific compilation, which fills in the output type environment.
        T internalResults = feCompile(inputNamespace, outputTypeEnvs, requiredFieldsMap, node, docPath, errors);

        // No NodeChangeInfo is tracked for these nodes, so null is stored in its place.
        return new FrontendResults<>(outputNamespace, internalResults, inputNamespace,
                null, frontendCompileContext.getNodeProperties());
    }

    @Override
    public boolean refineTypes(FrontendResults<T> frontendResults, List<NodePropertyError> errors) throws LoomException {
        // Refinement sees every input environment but only the default output environment, which
        // matches the single output.
        return refine(frontendResults.inputTypes, frontendResults.outputTypes.getDefault(), frontendResults.nodeInfo, errors);
    }

    @Override
    public LogicalModelNamespace backendCompile(LogicalModelNamespace logicalModelNamespace,
                                                FrontendResults<T> frontendResults,
                                                FlowEditSession session) throws LoomException {
        T internal = frontendResults.nodeInfo;

        TypeEnvironment outputTypes = frontendResults.outputTypes.getDefault();
        // beCompile receives the full namespace of input models, and the single model it returns
        // becomes the only entry of the returned namespace.
        LogicalModel logicalModel = beCompile(logicalModelNamespace, outputTypes, internal);
        return new LogicalModelNamespace(logicalModel);
    }

    protected abstract TypeEnvironment createOutputTypeEnvs(Node node, TypeNamespace inputNamespace);

    protected abstract T feCompile(TypeNamespace inputNamespace, TypeEnvironment outputTypeEnvs, Map<String, FieldType> requiredFieldsMap, Node node, Path doc_path, List<NodePropertyError> fieldErrors) throws LoomException;

    protected abstract boolean refine(TypeNamespace inputNamespace,
                                      TypeEnvironment outputTypeEnvs,
                                      T internalResults,
                                      List<NodePropertyError> errors) throws LoomException;


    protected abstract LogicalModel beCompile(LogicalModelNamespace logicalModelNamespace, TypeEnvironment outputTypes, T internal);
}
