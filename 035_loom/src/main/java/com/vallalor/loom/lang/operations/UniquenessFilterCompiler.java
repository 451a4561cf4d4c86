/*
 * Compiles a node that keeps only the rows whose combination of chosen column values occurs
 * exactly once in the input, or, for the other defined filter type, only the rows whose
 * combination repeats. feCompile turns each chosen column name into a group-by dimension and
 * builds a single SUM(1) row-count measure under a random column name. It records both in an
 * InternalStructure, and beCompile later reads that back. beCompile groups the input by the
 * dimensions, filters on the count, removes the count column, and inner-joins the surviving groups
 * back onto the input on the dimension columns. The count type that feCompile adds to the output
 * type environment is removed again in beCompile.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.future.UniquenessFilter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.NodePropertyWrapper;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.ConditionType;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinType;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.FieldTypeBuilder;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionBuilder;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionComparators;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.interactionOps.EntityTransformer;
import com.vallalor.loom.lang.interactionOps.FieldInfo;
import com.vallalor.loom.lang.interactionOps.InteractionExpressionFilter;
import com.vallalor.loom.lang.operationHelpers.OneInOneOutNodeCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class UniquenessFilterCompiler extends OneInOneOutNodeCompiler<UniquenessFilterCompiler.InternalStructure>
{
    /**
     * Expression compiler handed in at creation; beCompile also passes it to the filter step.
     */
    private final ExpressionCompiler fedExprCompiler;


    private UniquenessFilterCompiler(ExpressionCompiler fedExprCompiler)
    {
        super(true);
        this.fedExprCompiler = fedExprCompiler;
    }

    /**
     * Maps the UniquenessFilter document node class to create, so such nodes are compiled by this
     * class.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return    ImmutableMap.of(
            UniquenessFilter.class, UniquenessFilterCompiler::create);
    }

    /**
     * Uses only the expression compiler; the node, connection metadata, display properties and
     * authentication arguments are ignored here.
     */
    public static UniquenessFilterCompiler create( Node node,
                                                   ExpressionCompiler fedExprCompiler,
                                                   ConnectionMetadataProvider connectionMetadataProvider,
                                                   DisplayProps displayProps,
                                                   Optional<Authentication> auth)
    {
        return new UniquenessFilterCompiler(fedExprCompiler);
    }

    @Override
    protected UniquenessFilterCompiler.InternalStructure feCompile(ParameterScope parameterScope,
                                                                   TypeEnvironment inputTypeEnv,
                                                                   TypeEnvironment outputTypeEnv,
                                                                   NodeChangeInfo nodeChangeInfo,
                                                                   List<NodePropertyError> errors,
                                                                   Node node,
                                                                   Path docPath) throws LoomException
    {
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId());
        UniquenessFilter uniquenessFilterNode = ((UniquenessFilter)node);
        // A fresh random name for the row-count column, so it is unlikely to collide with any
        // input column name.
        String aggregationColumnName = UUID.randomUUID().toString();

        UniquenessFilter.UniquenessFilterType type = uniquenessFilterNode.getUniquenessFilterType();
        // With an Undefined filter type, no dimensions or measures are built, so beCompile later
        // returns its input model unchanged.
        if(type == UniquenessFilter.UniquenessFilterType.Undefined)
            return new UniquenessFilterCompiler.InternalStructure(node.getId(), ImmutableList.of(), ImmutableList.of(), aggregationColumnName, endpoint, type);

        EnvironmentTypeProvider provider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);
        // This adds the count column to outputTypeEnv. beCompile takes it out again, once the
        // filter has used it or when there are no dimensions.
        ImmutableList<FieldInfo> measures = processMeasures(provider, endpoint, errors, outputTypeEnv, aggregationColumnName, fedExprCompiler);


        // Marks the value of each configured column name as a changed column on the change info.
        modifyNodeChangeInfo(parameterScope, nodeChangeInfo, uniquenessFilterNode);
        // Dimensions are compiled against the input types, because the group-by fields refer to
        // existing input columns.
        ImmutableList<FieldInfo> dimensions = processDimensions(
        uniquenessFilterNode.getColumnNames(),
        parameterScope,
        endpoint.nodeId,
        provider,
        endpoint,
        errors,
        inputTypeEnv,
        fedExprCompiler);


        return new UniquenessFilterCompiler.InternalStructure(node.getId(), dimensions, measures, aggregationColumnName, endpoint, type);
}

    /**
     * Resolves each column parameter in the given scope before recording it.
     */
    private void modifyNodeChangeInfo(ParameterScope parameterScope, NodeChangeInfo nodeChangeInfo, UniquenessFilter uniquenessFilterNode)
    {
        for (StringParameter columnName : uniquenessFilterNode.getColumnNames())
        {
            nodeChangeInfo.addChangedColumn(columnName.getValue(parameterScope));
        }
    }

    /**
     * Compiles SUM(1), which adds one per row and so yields the number of rows in each group.
     * Errors are gathered in a local list first, so that the new field type can be flagged when
     * that list is non-empty. The result is a one-element list describing the count field.
     */
    private static ImmutableList<FieldInfo> processMeasures(EnvironmentTypeProvider provider,
                                                     OutputEndpoint endpoint,
                                                     List<NodePropertyError> errors,
                                                     TypeEnvironment outputTypeEnv,
                                                     String aggregationColumnName,
                                                     ExpressionCompiler expCompiler) throws LangUserException
    {
        String fieldExpression = "SUM(1)";
        List<NodePropertyError> exprErrors = new ArrayList<>();
        CompiledExpression logicalExp = getMeasuresExpressionAndLogErrors(provider, endpoint.nodeId, fieldExpression, exprErrors, expCompiler);
        errors.addAll(exprErrors);

        // The field takes its type from the compiled aggregate expression and is tied to this
        // node's output endpoint.
        FieldType fieldType = new FieldType(aggregationColumnName, logicalExp.getType(), null, endpoint);
        if (exprErrors.size() != 0)
        {
            fieldType.setHasError();
        }
        outputTypeEnv.addNewType(fieldType);

        return getMeasureFieldInfo(fieldExpression, logicalExp, fieldType, aggregationColumnName);
    }

    /**
     * Errors are reported against the property path "/aggregateFields/0", because the only measure
     * sits at index 0. If SUM(1) throws, SUM(0) is compiled instead so that a typed expression
     * still exists. The caught error is added only when the compiler logged nothing itself, which
     * keeps the same failure from being reported twice.
     */
    private static CompiledExpression getMeasuresExpressionAndLogErrors(EnvironmentTypeProvider provider,
                                                                 String nodeId,
                                                                 String fieldExpression,
                                                                 List<NodePropertyError> exprErrors,
                                                                 ExpressionCompiler expCompiler) throws ExpressionError
    {
        CompiledExpression logicalExp;
        String property = String.format("/aggregateFields/%d", 0);
        NodeProperty nodeProperty = new NodeProperty(nodeId, property);
        try
        {
            logicalExp = expCompiler.compileExpression(fieldExpression, nodeProperty, provider, ExpressionType.Agg, exprErrors);
        }
        catch (LangUserException e)
        {
            logicalExp = expCompiler.compileExpression("SUM(0)", nodeProperty, provider, ExpressionType.Agg, exprErrors);
            if (exprErrors.size() == 0)
            {
                exprErrors.add(NodePropertyWrapper.wrap(property, e));
            }
        }
        return logicalExp;
    }

    /**
     * Uses the random count column name as both the field name and the last constructor argument.
     */
    private static ImmutableList<FieldInfo> getMeasureFieldInfo(String fieldExpression, CompiledExpression logicalExp, FieldType fieldType, String aggregationColumnName)
    {
        FieldInfo fieldInfo = new FieldInfo(aggregationColumnName, fieldType, fieldExpression, logicalExp, aggregationColumnName);
        return ImmutableList.of(fieldInfo);
    }


    /**
     * Builds one group-by field for each column parameter whose value in the scope is not null.
     * The index advances only for kept columns, so the error paths match the kept order. For
     * example, with values [a, null, b], a is reported at "/groupByFields/0" and b at
     * "/groupByFields/1".
     */
    private static ImmutableList<FieldInfo> processDimensions(List<StringParameter> columnNames,
                                                              ParameterScope parameterScope,
                                                              String nodeId,
                                                              EnvironmentTypeProvider provider,
                                                              OutputEndpoint endpoint,
                                                              List<NodePropertyError> errors,
                                                              TypeEnvironment inputTypeEnv,
                                                              ExpressionCompiler expCompiler)
    throws LangUserException,
           MaestroDocumentException
    {
        int index = 0;
        ImmutableList.Builder<FieldInfo> retVal = ImmutableList.builder();
        for (StringParameter columnName : columnNames)
        {
            if (columnName.getValue(parameterScope) == null)
            {
                continue;
            }
            String fieldName = columnName.getValue(parameterScope);
            FieldInfo fieldInfo = getDimensionFieldInfo(nodeId, provider, endpoint, errors, inputTypeEnv, index, fieldName, expCompiler);
            retVal.add(fieldInfo);
            index++;
        }
        return retVal.build();
    }

    /**
     * Compiles a reference to the named input column as a scalar expression. If that compilation
     * throws, the string literal "null" is compiled as a placeholder and the field is marked as an
     * error. Any errors the compiler logged are copied to the caller in both cases.
     */
    private static FieldInfo getDimensionFieldInfo(String nodeId,
                                                   EnvironmentTypeProvider provider,
                                                   OutputEndpoint endpoint,
                                                   List<NodePropertyError> errors,
                                                   TypeEnvironment inputTypeEnv,
                                                   int index,
                                                   String fieldName,
                                                   ExpressionCompiler expCompiler) throws ExpressionError
    {
        String fieldExpression = LogicalField.nameToExpression(fieldName);
        List<NodePropertyError> exprErrors = new ArrayList<>();

        String property = String.format("/groupByFields/%d", index);
        NodeProperty nodeProperty = new NodeProperty(nodeId, property);

        CompiledExpression logicalExp;
        boolean isErrorField = false;
        try
        {
            logicalExp =  expCompiler.compileExpression(fieldExpression, nodeProperty, provider, ExpressionType.Scalar, exprErrors);
        }
        catch (LangUserException e)
        {
            logicalExp =  expCompiler.compileExpression("\"null\"", nodeProperty, provider, ExpressionType.Scalar, exprErrors);
            isErrorField = true;
        }

        errors.addAll(exprErrors);
        // The dimension keeps the input column's type and lineage, but is marked as introduced at
        // this node's endpoint.
        FieldType fieldType = getDimensionFieldType(endpoint, inputTypeEnv, fieldName, isErrorField);
        return new FieldInfo(fieldName, fieldType, fieldExpression, logicalExp, fieldName);
    }

    /**
     * Builds a new field type from the input type rather than changing the input type itself; the
     * error flag is set on the new copy only.
     */
    private static FieldType getDimensionFieldType(OutputEndpoint endpoint, TypeEnvironment inputTypeEnv, String fieldName, boolean isErrorField)
    {
        FieldType inputType = inputTypeEnv.getType(fieldName);
        FieldTypeBuilder fieldTypeBuilder = inputType.toBuilderWithLineage().setEndpointIntroduced(endpoint);
        FieldType fieldType = fieldTypeBuilder.build();
        if (isErrorField)
        {
            fieldType.setHasError();
        }
        return fieldType;
    }

    /**
     * Returns false in every case and leaves both type environments and the error list untouched.
     */
    @Override
    protected boolean refine( TypeEnvironment inputTypeEnv,
                              TypeEnvironment outputTypeEnv,
                              UniquenessFilterCompiler.InternalStructure internal,
                              List<NodePropertyError> errors)
    throws LoomException
    {
        return false;
    }

    /**
     * Returns the properties it was given, without changes.
     */
    @Override
    protected FlowNodeProperties refineNodeProperties(FlowNodeProperties flowNodeProperties, String nodeId, InternalStructure nodeInfo)
    {
        return flowNodeProperties;
    }

    /**
     * The steps must run in this order. Aggregate by the dimensions with the count, filter on the
     * count, drop the count, then join back. For example, if column A holds x, x, y, the aggregate
     * is x:2 and y:1. The Valid type keeps y, and the inner join returns the one y row; the other
     * type keeps x and returns both x rows.
     */
    @Override
    protected LogicalModel beCompile(LogicalModel logicalModelInput,
                                     TypeEnvironment outputTypeEnv,
                                     UniquenessFilterCompiler.InternalStructure internalResults )
    throws
    LoomException
    {
        // No dimensions means an Undefined type, or that every column value was null. The input
        // then passes through, and the count type that feCompile added is removed only if a
        // measure was actually built.
        if(internalResults.dimensions.size() == 0)
        {
            if (internalResults.measures.size() != 0)
                outputTypeEnv.removeTypeAndMarkNotPresent(internalResults.aggregationColumnName);
            return logicalModelInput;
        }

        // Yields one row per distinct combination of dimension values, with the count measure
        // beside it.
        Entity aggregation =  EntityTransformer.addAggregation( logicalModelInput.getEntity(),
                                                                internalResults.nodeId,
                                                                internalResults.dimensions,
                                                                internalResults.measures);

        // The Valid type selects count equal to 1; any other type reaching this point selects
        // count not equal to 1.
        CalculatedEntity filteredAggregation = filterValues(aggregation, internalResults.aggregationColumnName, internalResults.endpoint, fedExprCompiler, internalResults.type == UniquenessFilter.UniquenessFilterType.Valid);

        // This must run after filtering, because the filter expression refers to the count column
        // that is removed here.
        CalculatedEntity rightEntity = removeAggregatedField(outputTypeEnv, internalResults.aggregationColumnName, filteredAggregation);

        // The input entity is the left side, so the output rows come from the original input
        // rather than from the aggregate.
        Entity joinedEntity = createJoinEntity(internalResults.nodeId, rightEntity, logicalModelInput.getEntity(), outputTypeEnv, internalResults.dimensions);
        return new LogicalModel(joinedEntity);
    }

    /**
     * filter values
     * if keepingValidValues is true, keep field aggregation column values exactly equal to 1
     * if false, keep field aggregation column values not equal to 1
     */
    private static CalculatedEntity filterValues(Entity aggregation, String aggregationColumnName, OutputEndpoint endpoint, ExpressionCompiler expressionCompiler, boolean keepingValidValues)
    throws LoomException
    {

        String filterExpression = createFilterExpression(aggregationColumnName, keepingValidValues);
        // Adds the filter at this node's output endpoint, compiling the expression with the given
        // compiler.
        return EntityTransformer.addFilter(endpoint, aggregation, new InteractionExpressionFilter(filterExpression), expressionCompiler);
    }

    /**
     * creates a filter expression on the aggregation column that keeps non-null values
     * equal to 1 when keepingValidValues is true, and non-null values not equal to 1 otherwise
     */
    private static String createFilterExpression(String aggregationColumnName, boolean keepingValidValues)
    {
        FilterExpressionBuilder expressionBuilder = new FilterExpressionBuilder();
        // Starts the expression with a not-null check on the count, joined by AND to the equality
        // test, so groups with a null count never pass.
        expressionBuilder.addFieldValueComparison(aggregationColumnName, FilterExpressionComparators.notEquals, null);
        String combiner = "AND";
        expressionBuilder.addCombiner(combiner);
        FilterExpressionComparators comparator = keepingValidValues ? FilterExpressionComparators.equals : FilterExpressionComparators.notEquals;
        expressionBuilder.addFieldValueComparison(aggregationColumnName, comparator, "1");
        return expressionBuilder.toString();
    }

    /**
     * Removes the count column from both the output type environment and the entity, so it does
     * not appear in this node's output.
     */
    private static CalculatedEntity removeAggregatedField(TypeEnvironment outputTypeEnv, String aggregationColumnName, CalculatedEntity filteredAggregation)
    {
        outputTypeEnv.removeTypeAndMarkNotPresent(aggregationColumnName);
        CalculatedEntityBuilder calcEntityBuilder = filteredAggregation.toBuilder();
        calcEntityBuilder.removeField(aggregationColumnName);
        return calcEntityBuilder.build();
    }

    /**
     * Joins on the names of the dimension fields, then removes whatever fields the join itself
     * added.
     */
    private static Entity createJoinEntity(String nodeId, Entity rightEntity, Entity leftEntity, TypeEnvironment outputTypeEnv, ImmutableList<FieldInfo> dimensions)
    {
        List<String> fieldNames = getFieldNames(dimensions);
        JoinedEntity returnEntity = createJoinedEntity(nodeId, fieldNames, rightEntity, leftEntity, outputTypeEnv);
        return removeUnneededColumns(outputTypeEnv, returnEntity);
    }

    /**
     * Every field that the joined entity reports as introduced is dropped from both the output
     * type environment and the returned entity.
     */
    private static Entity removeUnneededColumns(TypeEnvironment outputTypeEnv, JoinedEntity returnEntity)
    {
        CalculatedEntityBuilder calcEntityBuilder = CalculatedEntity.builder(returnEntity);
        for (ImmutableList<String> list : returnEntity.getFieldsIntroduced())
        {
            for (String fieldToRemove : list)
            {
                outputTypeEnv.removeTypeAndMarkNotPresent(fieldToRemove);
                calcEntityBuilder.removeField(fieldToRemove);
            }
        }
        return calcEntityBuilder.build();
    }

    private static List<String> getFieldNames(ImmutableList<FieldInfo> dimensions)
    {
        List<String> fieldNames = new ArrayList<>();
        for (FieldInfo fieldInfo : dimensions)
        {
            fieldNames.add(fieldInfo.fieldName);
        }
        return fieldNames;
    }


    /**
     * Adds the join to a builder seeded with the input entity, and tags the result with this
     * node's id.
     */
    private static JoinedEntity createJoinedEntity(String nodeId, List<String> fieldNames, Entity rightEntity, Entity leftEntity, TypeEnvironment outputTypes)
    {
        Join join = createJoin(fieldNames, rightEntity);

        return JoinedEntity
        .builder(leftEntity)
        .addJoin(join, nodeId, outputTypes,ImmutableMap.of(), false)
        .addAssociatedNodeId(nodeId)
        .build();
    }

    /**
     * An inner join drops every input row whose dimension values have no matching group left after
     * the filter, and this is how the count filter reaches the input rows.
     */
    private static Join createJoin(List<String> fieldNames, Entity rightEntity)
    {
        List<Relationship.Condition> conditions = createConditions(fieldNames);

        Relationship relationship = new Relationship(rightEntity, ImmutableList.copyOf(conditions));

        return new Join(relationship, JoinType.InnerJoin);
    }

    /**
     * Creates one cEq condition per dimension, pairing the same column name on both sides. For
     * example, dimensions [A, B] give A to A and B to B.
     */
    private static List<Relationship.Condition> createConditions(List<String> fieldNames)
    {
        List<Relationship.Condition> conditions =  new ArrayList<>();
        for (String field : fieldNames)
        {
            Relationship.Condition condition = new Relationship.Condition(field, field, ConditionType.cEq);
            conditions.add(condition);
        }
        return conditions;
    }

    /**
     * Carries what feCompile produced to beCompile: the node id, the compiled group-by and count
     * fields, the random count column name, the endpoint and the filter type.
     */
    static class InternalStructure
    {
        final String nodeId;
        final ImmutableList<FieldInfo> dimensions;
        final ImmutableList<FieldInfo> measures;
        final String aggregationColumnName;
        final OutputEndpoint endpoint;
        final UniquenessFilter.UniquenessFilterType type;

        public InternalStructure(String nodeId, ImmutableList<FieldInfo> dimensions, ImmutableList<FieldInfo> measures, String aggregationColumnName, OutputEndpoint endpoint, UniquenessFilter.UniquenessFilterType type)
        {
            this.nodeId = nodeId;
            this.dimensions = dimensions;
            this.measures = measures;
            this.aggregationColumnName = aggregationColumnName;
            this.endpoint = endpoint;
            this.type = type;
        }

    }

}
