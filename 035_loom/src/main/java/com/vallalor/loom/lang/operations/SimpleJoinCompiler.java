package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoin;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoinCondition;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModelNamespace;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationHelpers.CompiledEmptyJoinStructure;
import com.vallalor.loom.lang.operationHelpers.CompiledJoinCondition;
import com.vallalor.loom.lang.operationHelpers.CompiledJoinStructure;
import com.vallalor.loom.lang.operationHelpers.CompiledValidJoinStructure;
import com.vallalor.loom.lang.operationHelpers.JoinAccessors;
import com.vallalor.loom.lang.operationHelpers.JoinConditionsBackendCompilerHelpers;
import com.vallalor.loom.lang.operationHelpers.JoinConditionsFrontendCompilerHelpers;
import com.vallalor.loom.lang.operationHelpers.JoinOperationTypeProvider;
import com.vallalor.loom.lang.operationHelpers.JoinTypeEnvironmentHelpers;
import com.vallalor.loom.lang.operationHelpers.ManyInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Compiler for Simple join nodes.
 */
public class SimpleJoinCompiler extends ManyInOneOutNodeCompiler<SimpleJoinCompiler.InternalStructure> {

    /**
     * Expression compiler handed to the condition helpers in feCompile; in this class it is used
     * only to compile join conditions.
     */
    protected final ExpressionCompiler fedExprCompiler;

    public SimpleJoinCompiler(ExpressionCompiler fedExprCompiler) {
        // Declares the node's two inputs as Left and Right, in that order.
        super(true, ImmutableList.of("Left", "Right"));
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Maps the SimpleJoin node class to the create factory, so SimpleJoin nodes are compiled by
     * this class.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(
            SimpleJoin.class,
            SimpleJoinCompiler::create);
    }

    /**
     * The node, connection metadata, display props and authentication are accepted to fit the
     * CreationFunction shape but ignored; only the expression compiler is kept.
     */
    public static SimpleJoinCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                            ConnectionMetadataProvider connectionMetadataProvider,
                                            DisplayProps displayProps, Optional<Authentication> authentication) {
        return new SimpleJoinCompiler(fedExprCompiler);
    }

    @Override
    protected TypeEnvironment createOutputTypeEnvs(Node node, TypeNamespace inputTypeNamespace) {
        // The output environment depends only on the input namespace; the node itself is not
        // consulted.
        return JoinTypeEnvironmentHelpers.createJoinOutputTypeEnvironment(inputTypeNamespace);
    }

    @Override
    protected InternalStructure feCompile(
        TypeNamespace inputNamespace,
        TypeEnvironment outputTypeEnvironment,
        Map<String, FieldType> requiredFields,
        Node node,
        Path docPath,
        List<NodePropertyError> errors) throws LoomException {
        // The same parameter scope resolves both the join type and the parameters inside the
        // conditions.
        ParameterScope parameterScope = inputNamespace.parameterScope;
        // validate inputs
        JoinTypeEnvironmentHelpers.validateInputs(node, inputNamespace, errors, ImmutableSet.of());
        // The cast depends on register mapping only SimpleJoin to this compiler; any other node
        // type would throw ClassCastException here.
        SimpleJoin simpleJoin = (SimpleJoin) node;
        // join conditions
        Optional<List<SimpleJoinCondition>> conditions = JoinAccessors.getJoinConditions(simpleJoin, errors);
        // join type using parameter scope
        Optional<JoinType> joinType = JoinAccessors.getJoinType(simpleJoin, parameterScope, errors);
        // input type providers
        EnvironmentTypeProvider leftProvider =
            JoinTypeEnvironmentHelpers.getLeftInputTypeProvider(simpleJoin.getId(), inputNamespace, outputTypeEnvironment);
        // The right provider's rename map is used twice: it is merged into the output environment
        // below and copied into the InternalStructure, so both describe the same renamed right
        // columns.
        JoinOperationTypeProvider rightProvider =
            JoinTypeEnvironmentHelpers.getRightInputTypeProvider(simpleJoin.getId(), inputNamespace, outputTypeEnvironment);
        // add renamed right columns to output environment.
        JoinTypeEnvironmentHelpers.mergeOutputEnv(node.getId(), inputNamespace, outputTypeEnvironment, rightProvider.getRenameMap());
        // process conditions
        Optional<ImmutableList<CompiledJoinCondition>> compiledJoinConditions = JoinConditionsFrontendCompilerHelpers.processConditions(
            conditions,
            parameterScope,
            node.getId(),
            leftProvider,
            rightProvider,
            fedExprCompiler,
            errors);
        // depending on success of processing conditions, create compiled join nodes
        CompiledJoinStructure joinStructure;
        // Any entry in errors forces the empty structure, including errors from validateInputs or
        // the accessors. For example, if both conditions and join type are present but
        // validateInputs added one error, the result is still a CompiledEmptyJoinStructure, which
        // keeps the possibly absent join type.
        if (!compiledJoinConditions.isPresent() || !joinType.isPresent() || !errors.isEmpty()) {
            joinStructure = new CompiledEmptyJoinStructure(joinType);
        } else {
            joinStructure = new CompiledValidJoinStructure(joinType.get(), compiledJoinConditions.get());
        }
        // ImmutableMap.copyOf takes a snapshot of the rename map, so later changes to the
        // provider's map do not reach the back-end phase.
        return new InternalStructure(joinStructure, simpleJoin.getId(), ImmutableMap.copyOf(rightProvider.getRenameMap()));
    }

    /**
     * Only the compiled join conditions are consulted; the namespace, output environment and
     * errors list are not used here.
     */
    @Override
    protected boolean refine(
        TypeNamespace inputNamespace,
        TypeEnvironment outputTypeEnv,
        InternalStructure nodeInfo,
        List<NodePropertyError> errors) throws LoomException {
        // refine the types of the fields used in the join conditions
        return JoinTypeEnvironmentHelpers.refineTypesUsedInJoinConditions(nodeInfo.joinStructure.getJoinConditions());
    }

    /**
     * Builds the entity from the data stored in feCompile; the isEmptyJoin flag tells the helper
     * whether the front-end phase fell back to an empty structure.
     */
    @Override
    protected LogicalModel beCompile(
        LogicalModelNamespace logicalModelNamespace,
        TypeEnvironment outputTypes,
        InternalStructure internalResults) {
        Entity returnEntity =
            JoinConditionsBackendCompilerHelpers.createJoinedEntity(
                internalResults.nodeId,
                internalResults.joinStructure.getJoinType(),
                internalResults.joinStructure.getJoinConditions(),
                logicalModelNamespace,
                outputTypes,
                false,
                internalResults.joinStructure.isEmptyJoin(),
                internalResults.renames);
        return new LogicalModel(returnEntity);
    }

    /**
     * Carrier class from fe compilation to be compilation.
     */
    static class InternalStructure {
        /**
         * Either a valid structure with join type and compiled conditions, or an empty one after
         * any front-end error.
         */
        final CompiledJoinStructure joinStructure;
        /**
         * Id of the SimpleJoin node, used to name the joined entity in the back-end phase.
         */
        final String nodeId;
        /**
         * Rename map for right-side columns, copied from the right input type provider.
         */
        final ImmutableMap<String, String> renames;

        public InternalStructure(CompiledJoinStructure joinStructure, String nodeId, ImmutableMap<String, String> renames) {
            this.joinStructure = joinStructure;
            this.nodeId = nodeId;
            this.renames = renames;
        }
    }

}
