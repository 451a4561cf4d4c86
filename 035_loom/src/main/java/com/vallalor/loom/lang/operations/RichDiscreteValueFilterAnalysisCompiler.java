/*
 * Compiles a rich discrete value filter node into a boolean analysis column that marks which rows
 * pass the filter, instead of removing rows. feCompile reads the single field-to-values entry. It
 * checks that the field exists, briefly adds a randomly named column and the analysis column to
 * the input type environment, compiles a boolean expression over them, and then removes both
 * again. If the field is missing, it records an error and compiles NULL. The resulting
 * InternalStructure feeds refine, which narrows the expression to boolean, getFieldDependencies,
 * and beCompile. beCompile joins the base entity on the filter field and adds the analysis column
 * as a materialized temporary system field.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilterAnalysis;
import com.vallalor.loom.exceptions.frontend.NoFieldException;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedFieldBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedDataEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.logicalmodel.SystemUse;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

public class RichDiscreteValueFilterAnalysisCompiler extends
        OneInOneOutNodeCompiler<RichDiscreteValueFilterAnalysisCompiler.InternalStructure>
        implements FieldDependencyGenerator<RichDiscreteValueFilterAnalysisCompiler.InternalStructure> {

    /**
     * Immutable hand-off from feCompile to the later stages; its fields are package-private, so
     * only code in this package reads them directly.
     */
    public static class InternalStructure {
        final String filterFieldName;
        final String nodeId;
        final boolean exclude;
        final ValueFilterCompilerUtils.FilterFieldInfo filterFieldInfo;
        final String analysisColumnName;
        final FieldType analysisFieldType;
        final CompiledExpression analysisColumnCompiledExpression;
        /**
         * A UUID that is new on every feCompile call; beCompile must pass this same name to the
         * join, because the compiled expression refers to it.
         */
        final String generatedFieldForTempTable;
        /**
         * When false, the expression is the literal NULL and beCompile skips the join entirely.
         */
        final boolean isFilterFieldPresent;

        public InternalStructure(
                String filterFieldName,
                String nodeId,
                boolean exclude,
                ValueFilterCompilerUtils.FilterFieldInfo filterFieldInfo,
                String analysisColumnName,
                FieldType analysisFieldType,
                CompiledExpression analysisColumnCompiledExpression,
                String generatedFieldForTempTable,
                boolean isFilterFieldPresent) {
            this.filterFieldName = filterFieldName;
            this.nodeId = nodeId;
            this.exclude = exclude;
            this.filterFieldInfo = filterFieldInfo;
            this.analysisColumnName = analysisColumnName;
            this.analysisFieldType = analysisFieldType;
            this.analysisColumnCompiledExpression = analysisColumnCompiledExpression;
            this.generatedFieldForTempTable = generatedFieldForTempTable;
            this.isFilterFieldPresent = isFilterFieldPresent;
        }
    }


    protected final ExpressionCompiler fedExprCompiler;

    public RichDiscreteValueFilterAnalysisCompiler(ExpressionCompiler fedExprCompiler) {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(RichDiscreteValueFilterAnalysis.class, RichDiscreteValueFilterAnalysisCompiler::create);
    }

    public static RichDiscreteValueFilterAnalysisCompiler create(Node node,
            ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps,
            Optional<Authentication> authentication) {
        return new RichDiscreteValueFilterAnalysisCompiler(fedExprCompiler);
    }

    @Override
    public Set<String> getFieldDependencies(InternalStructure nodeInfo) {
        // Lists only the filter field, even when feCompile found it missing from the input.
        return ImmutableSet.of(nodeInfo.filterFieldName);
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId,
            InternalStructure nodeInfo) {
        return flowNodeProperties;
    }

    @Override
    protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            InternalStructure nodeInfo, List<NodePropertyError> errors) throws LoomException {
        // Both branches of feCompile leave a compiled expression here, including the NULL
        // fallback, so this call never sees a null expression.
        return nodeInfo.analysisColumnCompiledExpression.refine(TypeRestrictions.BOOLEAN);
    }

    @Override
    @SuppressWarnings({"squid:S1172", "squid:S1166"})
	protected InternalStructure feCompile(ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {
        // Throws IllegalArgumentException for any other node type before the cast can fail.
        Preconditions.checkArgument(node instanceof RichDiscreteValueFilterAnalysis);
        RichDiscreteValueFilterAnalysis rdvfNode = (RichDiscreteValueFilterAnalysis)node;
        // Both helpers require the values map to hold exactly one key, so a node with zero or
        // several filtered fields is rejected here.
        ValueFilterCompilerUtils.FilterFieldInfo filterFieldInfo = getRichDiscreteFilterFieldInfo(rdvfNode.getValues(), parameterScope);
        boolean exclude = rdvfNode.getExclude().getValue(parameterScope);
        String filterFieldName = getRichDiscreteFilterFieldName(rdvfNode.getValues(), parameterScope);
        boolean isFilterFieldPresent = true;
        // Compilation continues after the error so that every later stage still receives a
        // structure, with isFilterFieldPresent set to false.
        if (inputTypeEnv.getType(filterFieldName) == null) {
            errors.add(new NoFieldException(new TableauErrorCode(-858126697), filterFieldName, "/filterFieldName", node.getId()));
            isFilterFieldPresent = false;
        }

        CompiledExpression analysisColumnCompiledExpression = null;
        OutputEndpoint outputEndpoint = OutputEndpoint.of(node.getId(), "Default");
        String analysisColumnName = rdvfNode.getAnalysisColumn().getValue(parameterScope);

        // The type is registered under the user-chosen column name and is restricted to boolean,
        // matching the Bool datatype that beCompile sets.
        FieldType analysisColumnType = new FieldType(analysisColumnName, TypeRestrictions.BOOLEAN, null, outputEndpoint);
        String generatedFieldForTempTable = UUID.randomUUID().toString();
        if (isFilterFieldPresent) {
            // Copies the filter field's type restrictions, so the generated column has the same
            // type as the field it is joined on.
            FieldType additionalFilterColumnType =
                new FieldType(generatedFieldForTempTable,
                        inputTypeEnv.getType(filterFieldName).typeRestrictions,
                        null,
                        outputEndpoint);
            // These types exist only long enough for the expression compiler to resolve the
            // bracketed names in the generated expression.
            inputTypeEnv.addNewType(additionalFilterColumnType);
            inputTypeEnv.addNewType(analysisColumnType);

            // For example, exclude=true with values {"a"} and no null gives "NOT(NOT
            // ISNULL([<uuid>]))", which is true for rows whose generated column is null.
            String expressionStr = computeAnalysisColumnExpression(exclude, filterFieldInfo, filterFieldName, generatedFieldForTempTable);
            analysisColumnCompiledExpression =
                    fedExprCompiler.compileExpression(expressionStr, new NodeProperty(node.getId(), "/expression"),
                            new ClosedOperationTypeProvider(outputEndpoint, inputTypeEnv),
                            ExpressionType.Any, errors);

            // This must come after compileExpression; removing the types first would leave the
            // expression's references unresolved.
            inputTypeEnv.removeTypeAndMarkNotPresent(analysisColumnName);
            inputTypeEnv.removeTypeAndMarkNotPresent(generatedFieldForTempTable);
        } else {
            // The NULL fallback keeps the structure complete while the missing-field error already
            // sits in errors.
            analysisColumnCompiledExpression =
                    fedExprCompiler.compileExpression("NULL", new NodeProperty(node.getId(), "/expression"),
                            new ClosedOperationTypeProvider(outputEndpoint, inputTypeEnv),
                            ExpressionType.Any, errors);
       }
        return new InternalStructure(filterFieldName, rdvfNode.getId(), exclude, filterFieldInfo,
                analysisColumnName, analysisColumnType, analysisColumnCompiledExpression, generatedFieldForTempTable, isFilterFieldPresent);
    }


    @Override
    @SuppressWarnings({"squid:S1481", "squid:S1854"})
	protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
            InternalStructure internalResults)
            throws LoomException {
        Entity baseEntity = logicalModelInput.getEntity();
        JoinedDataEntity joinedDataEntity = null;
        // Starts as the base entity, so a missing filter field yields a calculated entity directly
        // over the unchanged input.
        Entity retEntity = baseEntity;

        if (internalResults.isFilterFieldPresent) {
            // Maps the filter field to the generated column name and passes "left" as the join
            // kind; the expression reads a null in that column as "no matching value".
            joinedDataEntity = ValueFilterCompilerUtils.createJoinDataEntity(baseEntity,
                    ImmutableMap.of(internalResults.filterFieldName,
                            internalResults.generatedFieldForTempTable),
                    ImmutableMap.of(internalResults.filterFieldName, internalResults.filterFieldInfo),
                    "left");
            // If the helper returns null, the code falls back to the base entity, and the schema
            // removal below is skipped.
            retEntity = joinedDataEntity != null ? joinedDataEntity : retEntity;
        }

        CalculatedEntityBuilder builder = CalculatedEntity.builder(retEntity);
        builder.addAssociatedNodeId(internalResults.nodeId);

        // Lookup fields come from the joined entity when there is one, else from the base entity.
        LogicalField analysisColField = CalculatedField.builder()
            .setContainsNulls(false)
            .setCalculationType(CalculationType.materialize)
            .setCompiledExpression(internalResults.analysisColumnCompiledExpression)
            .setDatatype(BasicType.Bool.loomTypeStr)
            .setLookupFields(retEntity.getFields())
            .setName(internalResults.analysisColumnName)
            .setFieldId(internalResults.analysisFieldType.fieldId)
            .build();

        // Wrapped as a temporary-operation system field under the same name that feCompile used
        // for the analysis type.
        builder.addField(internalResults.analysisColumnName,
                new SystemField(SystemUse.tempOperation, analysisColField, "Temp Analysis Field", null));

        //remove the joined entity's schema fields from the calculated entity
        if(joinedDataEntity != null){
            joinedDataEntity.getSchema().forEach(field -> builder.removeField(field.getName()));
        }
        return new LogicalModel(builder.build());
    }

    /**
     * Resolves the single key of the values map in the given parameter scope; the checkArgument
     * throws IllegalArgumentException for any other key count.
     */
    private String getRichDiscreteFilterFieldName(@Nonnull Map<StringParameter, List<StringParameter>> values, ParameterScope parameterScope)
            throws LoomException {
        final String fieldName;
        Preconditions.checkArgument(values.keySet().size() == 1);
        Map.Entry<StringParameter, List<StringParameter>> firstEntry = values.entrySet().iterator().next();
        fieldName = firstEntry.getKey().getValue(parameterScope);
        return fieldName;
    }

    protected String computeAnalysisColumnExpression(boolean exclude, ValueFilterCompilerUtils.FilterFieldInfo filterFieldInfo,
                                                     String filterFieldName, String generatedTempTableFieldName) {
        // A filter with no values and no null selection counts as empty.
        boolean isEmptyFilter = (filterFieldInfo.notNullValues.size() == 0 && !filterFieldInfo.hasNull);
        if(isEmptyFilter) {
            // An empty filter passes every row whether or not exclude is set, because the NOT
            // wrapping below is never reached.
            return "TRUE";
        }

        String retExpr = computeFilterValuesExpression(filterFieldInfo, filterFieldName, generatedTempTableFieldName);
        // For example, exclude=false with retExpr "ISNULL([f])" returns it unchanged, while
        // exclude=true returns "NOT(ISNULL([f]))".
        return exclude ? "NOT(" + retExpr + ")" : retExpr;
    }

    /**
     * Chooses one of three expression shapes, depending on whether the selection contains only
     * null, null plus values, or values only.
     */
    protected String computeFilterValuesExpression(ValueFilterCompilerUtils.FilterFieldInfo filterFieldInfo,
                                                   String filterFieldName, String generatedTempTableFieldName) {
        String retExpressionStr = "";

        boolean isOnlyNullInFilter = filterFieldInfo.notNullValues.size() == 0 && filterFieldInfo.hasNull;
        // With only null selected, the test reads the filter field itself and ignores the
        // generated column, for example "ISNULL([Region])".
        if(isOnlyNullInFilter) {
            retExpressionStr = String.format("ISNULL([%1$s])", filterFieldName);
        } else {
            String keepOnlyWithNullInFilterExpression = "ISNULL([%1$s]) OR NOT ISNULL([%2$s])"; //true when the filter field is null or the row matched a value in the temp field
            // Values without null: a row passes only if the join filled the generated column, for
            // example "NOT ISNULL([<uuid>])".
            String keepOnlyNoNullFilterExpression = "NOT ISNULL([%1$s])";
            boolean isNullInFilter = filterFieldInfo.hasNull;
            retExpressionStr = isNullInFilter ? String.format(keepOnlyWithNullInFilterExpression, filterFieldName, generatedTempTableFieldName) : String.format(keepOnlyNoNullFilterExpression, generatedTempTableFieldName);
        }

        return retExpressionStr;
    }

    /**
     * Copies the single entry's value list into a fresh ArrayList before handing it to
     * ValueFilterCompilerUtils.getFilterFieldsInfo.
     */
    private ValueFilterCompilerUtils.FilterFieldInfo getRichDiscreteFilterFieldInfo(@Nonnull Map<StringParameter, List<StringParameter>> values, ParameterScope parameterScope) throws LoomException {
        List<StringParameter> valuesToFilterInclOos;
        Preconditions.checkArgument(values.keySet().size() == 1);
        Map.Entry<StringParameter, List<StringParameter>> firstEntry = values.entrySet().iterator().next();
        valuesToFilterInclOos = new ArrayList<>();
        valuesToFilterInclOos.addAll(firstEntry.getValue());

        return ValueFilterCompilerUtils.getFilterFieldsInfo(valuesToFilterInclOos, parameterScope);
    }

}
