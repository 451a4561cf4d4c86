/*
 * Compiles a join-analysis node with inputs named Left and Right in two phases that share data
 * through InternalStructure. The frontend pass resolves three identifier field names and validates
 * the inputs. It adds one hidden analysis field per input, compiles the join conditions against
 * left and right type providers, and adds a hidden join-type output field. It then stores either a
 * valid or an empty join structure together with the right side's renames. refine lets the
 * compiler retry type inference on the join conditions. The backend pass adds the hidden input
 * columns, builds a full-join entity, and appends the hidden join-type column.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoinCondition;
import com.vallalor.loom.doc.fileformat.v2021_2_1.SimpleJoinAnalysis;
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
import com.vallalor.loom.lang.operationHelpers.CompiledEmptyJoinAnalysisStructure;
import com.vallalor.loom.lang.operationHelpers.CompiledJoinAnalysisStructure;
import com.vallalor.loom.lang.operationHelpers.CompiledJoinCondition;
import com.vallalor.loom.lang.operationHelpers.CompiledValidJoinAnalysisStructure;
import com.vallalor.loom.lang.operationHelpers.JoinAccessors;
import com.vallalor.loom.lang.operationHelpers.JoinAnalysisBackendHelpers;
import com.vallalor.loom.lang.operationHelpers.JoinAnalysisFrontendHelpers;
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
 * This class performs the frontend and backend compilation for a SimpleJoinAnalysis ubernode.
 * @see com.vallalor.loom.lang.operationHelpers.JoinAnalysisFrontendHelpers for frontend join analysis handling
 * @see com.vallalor.loom.lang.operationHelpers.JoinAnalysisBackendHelpers for backend join analysis handling
 * @see com.vallalor.loom.lang.operationHelpers.JoinAccessors code that reads out the join configuration
 */
public class SimpleJoinAnalysisCompiler extends ManyInOneOutNodeCompiler<SimpleJoinAnalysisCompiler.InternalStructure> {
    /**
     * Passed to every frontend helper that compiles a generated field or a join condition, so all
     * expressions in this node use one compiler.
     */
    protected final ExpressionCompiler fedExprCompiler;

    public SimpleJoinAnalysisCompiler(ExpressionCompiler fedExprCompiler) {
        // The list fixes the input names and their order as Left then Right, matching the left and
        // right providers used in feCompile.
        super(true,
                ImmutableList.of("Left", "Right"));
        this.fedExprCompiler = fedExprCompiler;
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(SimpleJoinAnalysis.class, SimpleJoinAnalysisCompiler::create);
    }

    /**
     * Only fedExprCompiler is used; the node and the remaining arguments are ignored.
     */
    public static SimpleJoinAnalysisCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                              ConnectionMetadataProvider connectionMetadataProvider,
                                              DisplayProps displayProps,
                                              Optional<Authentication> authentication) {
        return new SimpleJoinAnalysisCompiler(fedExprCompiler);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected TypeEnvironment createOutputTypeEnvs(Node node, TypeNamespace inputTypeNamespace) {
        // The output environment is built from the whole input namespace rather than from either
        // input alone.
        return JoinTypeEnvironmentHelpers.createJoinOutputTypeEnvironment(inputTypeNamespace);
    }

    /**
     *  @inheritDoc
     *  Extracts the needed information from the User FE inputs and validates it.  Also generates hidden FE Quant
     *  fields that will be used by the backend to compile the join.
     */
    @Override
    protected InternalStructure feCompile(
            TypeNamespace inputNamespace,
            TypeEnvironment outputTypeEnvironment, Map<String, FieldType> requiredFields, Node node, Path docPath,
            List<NodePropertyError> errors) throws LoomException {


        SimpleJoinAnalysis simpleJoinAnalysis = (SimpleJoinAnalysis) node;

        String nodeId = simpleJoinAnalysis.getId();

        // Each identifier property is resolved through the parameter scope into a field name;
        // those names become the hidden analysis fields created below.
        String leftTableAnalysisFieldName =
                JoinTypeEnvironmentHelpers.getFeIdentifierFieldName(simpleJoinAnalysis.getLeftTableIdentifier(),
                        inputNamespace.parameterScope, nodeId, "/leftTableIdentifier");

        String rightTableAnalysisFieldName =
                JoinTypeEnvironmentHelpers.getFeIdentifierFieldName(simpleJoinAnalysis.getRightTableIdentifier(),
                        inputNamespace.parameterScope, nodeId, "/rightTableIdentifier");

        String joinTypeAnalysisFieldName =
                JoinTypeEnvironmentHelpers.getFeIdentifierFieldName(simpleJoinAnalysis.getJoinTypeIdentifier(),
                        inputNamespace.parameterScope, nodeId, "/joinTypeIdentifier");

        // Only the two per-input analysis names go to validation; the join-type name is not in
        // this set.
        JoinTypeEnvironmentHelpers.validateInputs(node, inputNamespace, errors,
                ImmutableSet.of(leftTableAnalysisFieldName, rightTableAnalysisFieldName));


        // Every hidden field generated in this method is attached to this node's "Default" output
        // endpoint.
        OutputEndpoint endpoint = OutputEndpoint.of(nodeId, "Default");
        ParameterScope parameterScope = inputNamespace.parameterScope;


        //Adds hidden fields needed to get information for the join type analysis.
        JoinAnalysisFrontendHelpers.CompiledGeneratedField leftInputField =
                JoinAnalysisFrontendHelpers.addLeftAnalysisField(leftTableAnalysisFieldName, fedExprCompiler,
                        inputNamespace, endpoint, errors);
        // Mirrors the left field; both column names are needed later by the join-type field and by
        // the cleanup step.
        JoinAnalysisFrontendHelpers.CompiledGeneratedField rightInputField =
                JoinAnalysisFrontendHelpers.addRightAnalysisField(rightTableAnalysisFieldName, fedExprCompiler,
                inputNamespace, endpoint, errors);


        // The conditions come back as an Optional, and any problems are added to the shared errors
        // list, which later decides between the valid and the empty structure.
        Optional<List<SimpleJoinCondition>> conditions =
                JoinAccessors.getJoinConditionsFromAnalysis(simpleJoinAnalysis, errors);


        EnvironmentTypeProvider leftProvider = JoinTypeEnvironmentHelpers.getLeftInputTypeProvider(nodeId,
                inputNamespace, outputTypeEnvironment);
        // The right provider carries a rename map; after both providers exist, that map is merged
        // into the output environment, and the same map is filtered for InternalStructure at the
        // end.
        JoinOperationTypeProvider rightProvider = JoinTypeEnvironmentHelpers.getRightInputTypeProvider(nodeId,
                inputNamespace, outputTypeEnvironment);
        //sets up and compiles the join condition expressions, and compiles the overall join analysis expression
        JoinTypeEnvironmentHelpers.mergeOutputEnv(nodeId, inputNamespace, outputTypeEnvironment,
                rightProvider.getRenameMap());

        // Condition compilation needs both providers, so it runs only after the right side's
        // renames have been merged into the output environment.
        Optional<ImmutableList<CompiledJoinCondition>> compiledJoinConditions =
                JoinConditionsFrontendCompilerHelpers.processConditions(conditions,
                        parameterScope, nodeId,
                leftProvider, rightProvider,
                fedExprCompiler, errors);


        // The join-type field is built from the two input field column names, so both input fields
        // must be added before this call.
        JoinAnalysisFrontendHelpers.CompiledGeneratedField joinTypeOutputField =
                JoinAnalysisFrontendHelpers.addJoinAnalysisField(joinTypeAnalysisFieldName,
                leftInputField.columnName, rightInputField.columnName,
                parameterScope, fedExprCompiler, outputTypeEnvironment, endpoint, errors);

        // Runs after all three hidden fields exist because it takes all three of their column
        // names.
        JoinAnalysisFrontendHelpers.cleanUpTypeEnvironments(leftInputField.columnName, rightInputField.columnName,
                joinTypeOutputField.columnName, inputNamespace, outputTypeEnvironment);


        //This decides between using a real join analysis structure and an empty one that still remembers the
        //hidden fields created here, used when the conditions did not compile or errors were reported.
        CompiledJoinAnalysisStructure joinStructure = compiledJoinConditions.isPresent() && errors.isEmpty() ?
                new CompiledValidJoinAnalysisStructure(compiledJoinConditions.get(), leftInputField, rightInputField,
                        joinTypeOutputField)
                :new CompiledEmptyJoinAnalysisStructure(leftInputField, rightInputField, joinTypeOutputField);


        // Renames for the three generated names are dropped. Example: renames {a→a_1,
        // leftId→leftId_1}, with leftId among the excluded names, leave {a→a_1}.
        return new InternalStructure(joinStructure, simpleJoinAnalysis.getId(),
                createRenameListWithoutGeneratedFields(ImmutableSet.of(leftTableAnalysisFieldName,
                        rightTableAnalysisFieldName,
                        joinTypeAnalysisFieldName),
                        rightProvider.getRenameMap()));
    }

    /**
     * Keeps entries whose key is not excluded; an empty rename map gives an empty result, and a
     * key map cannot produce duplicate keys for toImmutableMap.
     */
    private ImmutableMap<String, String> createRenameListWithoutGeneratedFields(
            ImmutableSet<String> namesToExclude,
            Map<String, String> allRenames) {
        return allRenames.entrySet().stream().filter(entry -> !namesToExclude.contains(entry.getKey()))
                .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue));
    }


    /**
     * {@inheritDoc}
     * Tries to get type analysis to "refine" the types used in the join conditions.  Returning true allows the
     * compiler to retry.
     */
    @Override
    protected boolean refine(
            TypeNamespace inputNamespace, TypeEnvironment outputTypeEnv, InternalStructure nodeInfo,
            List<NodePropertyError> errors) throws LoomException {
        // Uses the join conditions of whichever structure feCompile stored, valid or empty; the
        // boolean result tells the caller whether to retry.
        return JoinTypeEnvironmentHelpers.refineTypesUsedInJoinConditions(nodeInfo.joinStructure.getJoinConditions());
    }

    /**
     * @inheritDoc
     * This method compiles the logical model for the join.
     */
    @Override
    protected LogicalModel beCompile(LogicalModelNamespace logicalModelNamespace, TypeEnvironment outputTypes,
                                     InternalStructure internalResults) {

        //This adds hidden columns for the two inputs of the join node.
        LogicalModelNamespace inputWithAnalysisColumns = JoinAnalysisBackendHelpers.addInputAnalysisColumns(logicalModelNamespace,
                internalResults.joinStructure.getLeftInputColumn().columnName,
                internalResults.joinStructure.getLeftInputColumn().compiledExpr,
                internalResults.joinStructure.getRightInputColumn().columnName,
                internalResults.joinStructure.getRightInputColumn().compiledExpr, outputTypes, internalResults.nodeId);

        // The join type is fixed as FullJoin here and is not taken from the node; the empty-join
        // flag and the filtered renames from feCompile are passed through.
        Entity compiledEntity =
                JoinConditionsBackendCompilerHelpers.createJoinedEntity(internalResults.nodeId, JoinType.FullJoin,
                        internalResults.joinStructure.getJoinConditions(),
                inputWithAnalysisColumns, outputTypes, true, internalResults.joinStructure.isEmptyJoin(),
                        internalResults.renamesFromFeCompile);


        //Add the hidden join type output column.
        return JoinAnalysisBackendHelpers.addOutputAnalysisColumns(new LogicalModel(compiledEntity), internalResults.nodeId,
                internalResults.joinStructure.getJoinTypeOutputColumn());
    }


    /**
     * Internal struct to store information between the feCompile call and the beCompile call.
     */
    static class InternalStructure {
        /**
         * Either a valid structure with compiled conditions or an empty one; beCompile reads the
         * hidden input and output columns from both kinds.
         */
        final CompiledJoinAnalysisStructure joinStructure;
        /**
         * Used by beCompile to name the joined entity and its hidden columns.
         */
        final String nodeId;

        /**
         * The right side's rename map with the three generated analysis field names removed.
         */
        final ImmutableMap<String, String> renamesFromFeCompile;


        public InternalStructure(
                CompiledJoinAnalysisStructure joinStructure, String nodeId,
                final ImmutableMap<String, String> renamesFromFeCompile) {
            this.joinStructure = joinStructure;
            this.nodeId = nodeId;

            this.renamesFromFeCompile = renamesFromFeCompile;
        }

    }


}
