/*
 * Compiles the prepared group-by and aggregate expressions of an aggregation node into typed
 * dimension and measure fields, then applies them to the logical model. compileAggregation runs
 * first: it types each field against the input environment and registers it in the output
 * environment. Its InternalStructure result is then used by refine, which narrows each compiled
 * expression to the restrictions recorded for its output field. beCompile uses the same result to
 * add the aggregation to the entity. Subclasses call compileAggregation with their field lists and
 * supply the expression compiler.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.SimpleConnectionMetadataProvider;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.FieldExpressionInfo;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.FieldTypeBuilder;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.FieldIdUtils;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.interactionOps.EntityTransformer;
import com.vallalor.loom.lang.interactionOps.FieldInfo;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class AggregateCompilerBase extends OneInOneOutNodeCompiler<AggregateCompilerBase.InternalStructure>
{
    /**
     * Property paths used in error reporting. processFields fills %d with the running field index,
     * giving for example /groupByFields/2.
     */
    public static final String GROUP_BY_FIELDS_PROPERTY_TEMPLATE = "/groupByFields/%d";
    public static final String AGGREGATE_FIELDS_PROPERTY_TEMPLATE = "/aggregateFields/%d";
    private final ExpressionCompiler fedExprCompiler;

    /**
     * Carries the node id and the compiled dimensions and measures from the front-end pass to
     * refine and beCompile.
     */
    static class InternalStructure
    {
        final String nodeId;
        final ImmutableList<FieldInfo> dimensions;
        final ImmutableList<FieldInfo> measures;

        public InternalStructure(
            final String nodeId,
            final ImmutableList<FieldInfo> dimensions,
            final ImmutableList<FieldInfo> measures)
        {
            this.nodeId = nodeId;
            this.dimensions = dimensions;
            this.measures = measures;
        }
    }

    public AggregateCompilerBase(final ExpressionCompiler fedExprCompiler)
    {
        super(false);

        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Returns the compiled dimensions and measures for nodeId. User errors are collected in
     * errors, while an exception from compiling a fallback expression propagates to the caller.
     */
    protected InternalStructure compileAggregation(
        final ParameterScope parameterScope,
        final TypeEnvironment inputTypeEnv,
        final TypeEnvironment outputTypeEnv,
        final String nodeId,
        final List<FieldExpressionInfo> groupByFields,
        final List<FieldExpressionInfo> aggregateFields,
        final List<NodePropertyError> errors)
        throws LoomException
    {
        // Both field kinds share one endpoint and type provider, so every new field is marked as
        // introduced on this node's Default output.
        final OutputEndpoint endpoint = OutputEndpoint.of(nodeId, "Default");
        final EnvironmentTypeProvider provider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);

        // Dimensions are compiled as scalar expressions and measures as aggregates. Each kind has
        // its own fallback, a string literal or SUM(0), which is compiled in place of an
        // expression that fails. Dimensions are added to the output environment before measures.
        final ImmutableList<FieldInfo> dimensions = processFields(
            groupByFields, parameterScope, nodeId, provider, endpoint, ExpressionType.Scalar, GROUP_BY_FIELDS_PROPERTY_TEMPLATE, errors, "\"null\"", inputTypeEnv, outputTypeEnv);

        final ImmutableList<FieldInfo> measures = processFields(
            aggregateFields, parameterScope, nodeId, provider, endpoint, ExpressionType.Agg, AGGREGATE_FIELDS_PROPERTY_TEMPLATE, errors, "SUM(0)", inputTypeEnv, outputTypeEnv);

        return new InternalStructure(nodeId, dimensions, measures);
    }

    /**
     * Returns one FieldInfo for each declaration whose column name and expression both have a
     * native parameter. Declarations without both produce no field and add nothing to the output
     * environment.
     */
    private ImmutableList<FieldInfo> processFields(final List<FieldExpressionInfo> fieldDecls,
                                                  final ParameterScope parameterScope,
                                                  final String nodeId,
                                                  final EnvironmentTypeProvider provider,
                                                  final OutputEndpoint endpoint,
                                                  final ExpressionType expressionType,
                                                  final String propertyTemplate,
                                                  final List<NodePropertyError> errors,
                                                  final String defaultExpression,
                                                  final TypeEnvironment inputTypeEnv,
                                                  final TypeEnvironment outputTypeEnv) throws LangUserException
    {
        int index = 0;
        ImmutableList.Builder<FieldInfo> retVal = ImmutableList.builder();
        for (final FieldExpressionInfo fieldExpressionInfo : fieldDecls)
        {
            if (fieldExpressionInfo.columnName.getNativeParameter() != null &&
                fieldExpressionInfo.expression.getNativeParameter() != null)
            {
                final String fieldName = fieldExpressionInfo.columnName.getValue(parameterScope);
                final String fieldExpression = fieldExpressionInfo.expression.getValue(parameterScope);
                final String originalColumnName = fieldExpressionInfo.originalFieldName.getValue(parameterScope);
                // This field's errors are gathered separately so the pass-through test below can
                // check whether this field alone compiled cleanly. They are merged into errors at
                // the end.
                final List<NodePropertyError> exprErrors = new ArrayList<>();
                final String property = String.format(propertyTemplate, index);
                final NodeProperty nodeProperty = new NodeProperty(nodeId, property);
                boolean isErrorField = false;

                CompiledExpression logicalExp;
                try
                {
                    logicalExp = fedExprCompiler.compileExpression(fieldExpression, nodeProperty, provider, expressionType, exprErrors);
                }
                catch (LangUserException e)
                {
                    // Fall back to a default expression and flag the field as erroneous
                    logicalExp = fedExprCompiler.compileExpression(defaultExpression, nodeProperty, provider, expressionType, exprErrors);
                    // The fallback's compiled expression stands in for the field, so the field is
                    // still emitted and typed, and it is flagged on its type further down.
                    isErrorField = true;
                }

                FieldType fieldType;
                // A field whose expression is exactly the reference to its original column, such
                // as grouping Region with no function, is a pass-through. It reuses the input type
                // and lineage, and only its endpoint moves to this node.
                if (originalColumnName != null && LogicalField.nameToExpression(originalColumnName).equals(fieldExpression) && exprErrors.size() == 0)
                {
                    final FieldType inputType = inputTypeEnv.getType(originalColumnName);
                    final FieldTypeBuilder fieldTypeBuilder = inputType.toBuilderWithLineage()
                        .setEndpointIntroduced(endpoint);

                    // A renamed pass-through takes the new name and drops its previous-field link.
                    if (!Objects.equals(originalColumnName, fieldName))
                    {
                        fieldTypeBuilder.setName(fieldName)
                                        .setPreviousField(null);
                    }
                    fieldType = fieldTypeBuilder.build();
                }
                else
                {
                    // A computed field takes its lineage from the first dependency in the set's
                    // iteration order and gets a field id derived from that input's id and the
                    // node id. For example, SUM over Sales would descend from Sales.
                    final Set<String> fieldDependencies = logicalExp.getFieldDependencies();
                    if (fieldDependencies.size() != 0)
                    {
                        final FieldType dependentInputField = inputTypeEnv.getType(fieldDependencies.toArray()[0].toString());
                        final String fieldId = FieldIdUtils.generateFieldIdForSuperNode(dependentInputField.fieldId, nodeId);
                        fieldType = new FieldType(fieldName, logicalExp.getCollation(), logicalExp.getType(), null, endpoint, fieldId, Collections.singletonList(dependentInputField), false);
                    }
                    else
                    {
                        // Expressions with no field dependencies, such as the special-field
                        // constant 1, get a type with no lineage.
                        fieldType = new FieldType(fieldName, logicalExp.getType(), null, endpoint);
                    }
                }
                if (isErrorField)
                {
                    fieldType.setHasError();
                }
                // The field is registered before the loop moves on, so refine can later look it up
                // by name in the output environment.
                outputTypeEnv.addNewType(fieldType);
                FieldInfo fieldInfo = new FieldInfo(fieldName, fieldType, fieldExpression, logicalExp, originalColumnName);
                retVal.add(fieldInfo);
                errors.addAll(exprErrors);
                index++;
            }
        }
        return retVal.build();
    }

    @Override
    protected boolean refine(final TypeEnvironment inputTypeEnv, final TypeEnvironment outputTypeEnv, final InternalStructure nodeInfo, final List<NodePropertyError> errors) throws LoomException
    {
        boolean hasChanged = false;
        // Uses |= rather than || so every expression is refined even after one reports a change.
        // The result is true if any expression changed.
        for (final FieldInfo fieldInfo : nodeInfo.dimensions)
        {
            final FieldType fieldFromOutput = outputTypeEnv.getType(fieldInfo.fieldName);
            hasChanged |= fieldInfo.compiledExpression.refine(fieldFromOutput.typeRestrictions);
        }
        for (final FieldInfo fieldInfo : nodeInfo.measures)
        {
            final FieldType fieldFromOutput = outputTypeEnv.getType(fieldInfo.fieldName);
            hasChanged |= fieldInfo.compiledExpression.refine(fieldFromOutput.typeRestrictions);
        }

        return hasChanged;
    }

    @Override
    protected FlowNodeProperties refineNodeProperties(final FlowNodeProperties flowNodeProperties, final String nodeId, final InternalStructure nodeInfo)
    {
        // Removes the properties named by SimpleConnectionMetadataProvider.keysTypes for this node
        // from the flow properties.
        return flowNodeProperties.removeProperties(nodeId, SimpleConnectionMetadataProvider.keysTypes);
    }

    @Override
    protected LogicalModel beCompile(final LogicalModel logicalModelInput, final TypeEnvironment outputTypeEnv, final InternalStructure internalResults)
        throws LoomException
    {
        // Builds a new entity that applies the aggregation over the dimensions and measures to the
        // input entity, and wraps it in a new LogicalModel.
        Entity newEntity = EntityTransformer.addAggregation(logicalModelInput.getEntity(), internalResults.nodeId, internalResults.dimensions, internalResults.measures);
        return new LogicalModel(newEntity);
    }
}
