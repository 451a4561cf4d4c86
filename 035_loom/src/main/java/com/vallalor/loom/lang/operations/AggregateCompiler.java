/*
 * Turns an Aggregate node's aggregate and group-by field declarations into expression strings,
 * then hands them to the base class for compilation. feCompile walks the aggregate fields first
 * and the group-by fields second. Each field is checked for required properties, resolved against
 * the parameter scope, and rewritten as an expression by looking its function up in the format
 * tables. Problems are appended to the shared errors list rather than thrown, so one bad field
 * does not stop the others. The resulting triples of name, expression and original column go to
 * compileAggregation, which types them and builds the node's dimensions and measures.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.FieldExpressionInfo;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.Aggregate;
import com.vallalor.loom.doc.fileformat.v1.GroupByAggregateField;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.exceptions.frontend.UnsupportedGroupByAggregateExpression;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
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

public class AggregateCompiler extends AggregateCompilerBase
{
    /**
     * Plain aggregate names. A match is wrapped as NAME(base), so SUM over base expression e
     * becomes SUM(e).
     */
    private static final ImmutableSet<String> aggFuncToExprFormatStr = ImmutableSet.of(
        "MIN",
        "MAX",
        "COUNT",
        "COUNTD",
        "SUM",
        "AVG",
        "MEDIAN",
        "STDEV",
        "STDEVP",
        "VAR",
        "VARP");

    /**
     * Aggregate functions that need a template instead of NAME(...). The base expression replaces
     * %s, so PCT25 over e gives PERCENTILE(e,0.25). The date-part and date-truncation entries let
     * an aggregate field also act as a date bucket. This map is checked before the plain set.
     */
    private static final ImmutableMap<String, String> splAggFuncToExprFormatStr = ImmutableMap.<String, String> builder()
        .put("PCT5", "PERCENTILE(%s,0.05)")
        .put("PCT10", "PERCENTILE(%s,0.1)")
        .put("PCT25", "PERCENTILE(%s,0.25)")
        .put("PCT50", "PERCENTILE(%s,0.50)")
        .put("PCT75", "PERCENTILE(%s,0.75)")
        .put("PCT90", "PERCENTILE(%s,0.90)")
        .put("PCT95", "PERCENTILE(%s,0.95)")
        .put("GroupByHour", "DATEPART('hour', %s)")
        .put("GroupByMinute", "DATEPART('minute', %s)")
        .put("GroupByDay", "DATEPART('day', %s)")
        .put("GroupByMonth", "DATEPART('month', %s)")
        .put("GroupByYear", "DATEPART('year', %s)")
        .put("GroupByQuarter", "DATEPART('quarter', %s)")
        .put("GroupByHourStart", "DATETRUNC('hour', %s)")
        .put("GroupByMinuteStart", "DATETRUNC('minute', %s)")
        .put("GroupByDayStart", "DATETRUNC('day', %s)")
        .put("GroupByWeekStart", "DATETRUNC('week', %s)")
        .put("GroupByMonthStart", "DATETRUNC('month', %s)")
        .put("GroupByQuarterStart", "DATETRUNC('quarter', %s)")
        .put("GroupByYearStart", "DATETRUNC('year', %s)")
        .build();

    /**
     * Templates for group-by functions. GroupBy keeps the column reference unchanged, while the
     * others wrap it in a date part or truncation; for example, GroupByMonthStart over e gives
     * DATETRUNC('month', e). Percentiles are absent, so they are rejected for group-by fields.
     */
    private static final ImmutableMap<String, String> splGroupByFuncToExprFormatStr = ImmutableMap.<String, String> builder()
        .put("GroupBy", "%s")
        .put("GroupByHour", "DATEPART('hour', %s)")
        .put("GroupByMinute", "DATEPART('minute', %s)")
        .put("GroupByDay", "DATEPART('day', %s)")
        .put("GroupByMonth", "DATEPART('month', %s)")
        .put("GroupByYear", "DATEPART('year', %s)")
        .put("GroupByQuarter", "DATEPART('quarter', %s)")
        .put("GroupByHourStart", "DATETRUNC('hour', %s)")
        .put("GroupByMinuteStart", "DATETRUNC('minute', %s)")
        .put("GroupByDayStart", "DATETRUNC('day', %s)")
        .put("GroupByWeekStart", "DATETRUNC('week', %s)")
        .put("GroupByMonthStart", "DATETRUNC('month', %s)")
        .put("GroupByQuarterStart", "DATETRUNC('quarter', %s)")
        .put("GroupByYearStart", "DATETRUNC('year', %s)")
        .build();

    public AggregateCompiler(final ExpressionCompiler fedExprCompiler)
    {
        super(fedExprCompiler);
    }

    /**
     * Maps the Aggregate node class to the create factory, so nodes of that class are compiled by
     * this class.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register()
    {
        return ImmutableMap.of(Aggregate.class, AggregateCompiler::create);
    }

    // Creates a compiler for the node that uses the given expression compiler
    public static AggregateCompiler create(final Node node, final ExpressionCompiler fedExprCompiler, final ConnectionMetadataProvider connectionMetadataProvider,
        final DisplayProps displayProps, Optional<Authentication> authentication)
    {
        // Only the expression compiler is kept. The node, metadata provider, display properties
        // and authentication are not used here.
        return new AggregateCompiler(fedExprCompiler);
    }

    // Every special field type, including record counts, evaluates to the constant 1
    private static String getSpecialFieldExpression(final String specialFieldType)
    {
        switch (specialFieldType)
        {
            case "NumRecordsType":
            default:
                return "1";
        }
    }

    /**
     * Builds the aggregate expression for one field, or returns null after recording an
     * unsupported-function error. The base is the special-field constant when a special type is
     * given and the column reference otherwise, so COUNT with a special type yields COUNT(1)
     * whatever columnName holds.
     */
    public static String generateAggregateExpression(
        final String columnName, final String function, final String specialFieldType, final List<NodePropertyError> errors)
    {
        String expressionStr = null;
        final String baseFieldExpr = specialFieldType != null ? getSpecialFieldExpression(specialFieldType) : LogicalField.nameToExpression(columnName);
        if (splAggFuncToExprFormatStr.containsKey(function))
        {
            expressionStr = String.format(splAggFuncToExprFormatStr.get(function), baseFieldExpr);
        }
        else if (aggFuncToExprFormatStr.contains(function))
        {
            expressionStr = String.format("%s(%s)", function, baseFieldExpr);
        }
        else
        {
            // The error names the column and the rejected function, and expressionStr stays null.
            errors.add(new UnsupportedGroupByAggregateExpression(new TableauErrorCode(952496840), columnName, AGGREGATE_FIELDS_PROPERTY_TEMPLATE + "/function", function));
        }
        return expressionStr;
    }

    /**
     * Only names in the group-by table are accepted. An unknown function records an error and
     * yields null instead of falling back to the plain column.
     */
    private String generateGroupByExpression(final String columnName, final String function, final List<NodePropertyError> errors)
    {
        String expressionStr = null;
        if (splGroupByFuncToExprFormatStr.containsKey(function))
        {
            expressionStr = String.format(splGroupByFuncToExprFormatStr.get(function), LogicalField.nameToExpression(columnName));
        }
        else
        {
            errors.add(new UnsupportedGroupByAggregateExpression(new TableauErrorCode(89850266), columnName, GROUP_BY_FIELDS_PROPERTY_TEMPLATE + "/function", function));
        }
        return expressionStr;
    }

    /**
     * Fields with a special type need neither column nor function, so they skip the checks.
     * Otherwise each missing property is reported on its own, giving up to two errors for one
     * field.
     */
    private void validateAggregateField(final GroupByAggregateField aggField, final String nodeId, final List<NodePropertyError> errors)
    {
        if (aggField.getSpecialFieldType() != null)
        {
            return;
        }

        final StringParameter columnName = aggField.getColumnName();
        final StringParameter aggFunction = aggField.getFunction();
        if (columnName == null)
        {
            errors.add(new RequiredPropertyMissing(new TableauErrorCode(-1762897989), AGGREGATE_FIELDS_PROPERTY_TEMPLATE + "/columnName", nodeId));
        }
        if (aggFunction == null)
        {
            errors.add(new RequiredPropertyMissing(new TableauErrorCode(988780897), AGGREGATE_FIELDS_PROPERTY_TEMPLATE + "/function", nodeId));
        }
    }

    /**
     * Group-by fields only require a column name, because processGroupByField treats a missing
     * function as plain grouping on the column.
     */
    private void validateGroupByField(final GroupByAggregateField groupByField, final String nodeId, final List<NodePropertyError> errors)
    {
        if (groupByField.getSpecialFieldType() != null)
        {
            return;
        }

        final StringParameter columnName = groupByField.getColumnName();
        if (columnName == null)
        {
            errors.add(new RequiredPropertyMissing(new TableauErrorCode(-664580380), GROUP_BY_FIELDS_PROPERTY_TEMPLATE + "/columnName", nodeId));
        }
    }

    /**
     * Resolves each parameter through the scope and treats absent parameters as null. An
     * expression is generated only when there is a column or a special type. With neither, the
     * expression stays null, and validateAggregateField has already reported the missing column.
     */
    private FieldExpressionInfo processAggregateField(final ParameterScope parameterScope, final GroupByAggregateField aggregateField, final List<NodePropertyError> errors)
        throws LangUserException, MaestroDocumentException
    {
        final StringParameter columnNameParam = aggregateField.getColumnName();
        final String columnName = columnNameParam != null ? columnNameParam.getValue(parameterScope) : null;
        final StringParameter functionParam = aggregateField.getFunction();
        final String function = functionParam != null ? functionParam.getValue(parameterScope) : null;
        final StringParameter specialFieldTypeParam = aggregateField.getSpecialFieldType();
        final String specialFieldType = specialFieldTypeParam != null ? specialFieldTypeParam.getValue(parameterScope) : null;
        String expressionStr = (columnName != null || specialFieldType != null)
            ? generateAggregateExpression(columnName, function, specialFieldType, errors) : null;
        final StringParameter newColumnNameParam = aggregateField.getNewColumnName();
        // Without an explicit new name, the output field keeps the source column's name.
        final String newColumnName = newColumnNameParam != null ? newColumnNameParam.getValue(parameterScope) : columnName;
        // The original column name is passed on so the base compiler can spot a plain pass-through
        // and reuse the input field's type.
        return new FieldExpressionInfo(
            new StringParameter(newColumnName),
            new StringParameter(expressionStr),
            new StringParameter(columnName));
    }

    private FieldExpressionInfo processGroupByField(final ParameterScope parameterScope, final GroupByAggregateField groupByField, final List<NodePropertyError> errors)
        throws LangUserException, MaestroDocumentException
    {
        final StringParameter columnNameParam = groupByField.getColumnName();
        final String columnName = columnNameParam != null ? columnNameParam.getValue(parameterScope) : null;
        final StringParameter expressionParam = groupByField.getFunction();
        final StringParameter specialFieldTypeParam = groupByField.getSpecialFieldType();
        final String specialFieldType = specialFieldTypeParam != null ? specialFieldTypeParam.getValue(parameterScope) : null;
        String expressionStr;

        // Precedence: a special type wins over everything, a missing column yields no expression,
        // an explicit function goes through the group-by table, and otherwise the column is
        // grouped as it is.
        if (specialFieldType != null)
        {
            expressionStr = getSpecialFieldExpression(specialFieldType);
        }
        else if (columnName == null)
        {
            expressionStr = null;
        }
        else if (expressionParam != null)
        {
            expressionStr = generateGroupByExpression(columnName, expressionParam.getValue(parameterScope), errors);
        }
        else
        {
            // A plain column reference here lets the base compiler recognise a pass-through and
            // keep the input type with its lineage.
            expressionStr = LogicalField.nameToExpression(columnName);
        }

        final StringParameter newColumnNameParam = groupByField.getNewColumnName();
        final String newColumnName = newColumnNameParam != null ? newColumnNameParam.getValue(parameterScope) : columnName;
        return new FieldExpressionInfo(
            new StringParameter(newColumnName),
            new StringParameter(expressionStr),
            new StringParameter(columnName));
    }

    @Override
    protected InternalStructure feCompile(
        final ParameterScope parameterScope,
        final TypeEnvironment inputTypeEnv,
        final TypeEnvironment outputTypeEnv,
        final NodeChangeInfo nodeChangeInfo,
        final List<NodePropertyError> errors,
        final Node node,
        final Path docPath)
        throws LoomException
    {
        final Aggregate aggregate = (Aggregate) node;
        final List<FieldExpressionInfo> aggregateFieldExpressions = new ArrayList<>();
        final List<FieldExpressionInfo> groupByFieldExpressions = new ArrayList<>();

        // Validation does not stop processing. A field with reported errors is still converted and
        // added, possibly with a null expression.
        for (final GroupByAggregateField aggregateFieldToProcess : aggregate.getAggregateFields())
        {
            validateAggregateField(aggregateFieldToProcess, aggregate.getId(), errors);
            aggregateFieldExpressions.add(processAggregateField(parameterScope, aggregateFieldToProcess, errors));
        }
        for (final GroupByAggregateField groupByFieldToProcess : aggregate.getGroupByFields())
        {
            validateGroupByField(groupByFieldToProcess, aggregate.getId(), errors);
            groupByFieldExpressions.add(processGroupByField(parameterScope, groupByFieldToProcess, errors));
        }

        // Group-by fields become dimensions and aggregate fields become measures, and any further
        // errors go to the same list.
        return compileAggregation(parameterScope, inputTypeEnv, outputTypeEnv, aggregate.getId(), groupByFieldExpressions, aggregateFieldExpressions, errors);
    }
}
