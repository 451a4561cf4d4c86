/*
 * Turns a RichRangeFilter document node into a filter expression string and compiles that string
 * with the inherited filter logic. register maps the node class to create, which builds a compiler
 * around the given expression compiler. feCompile casts the node, calls generateExpression to
 * resolve its properties through the parameter scope, and passes the resulting text to
 * compileFilter. createExpression builds the text: a comparison of the column against null, joined
 * by AND or OR to a bounds clause that the range type selects. The two generator methods return
 * fields of the InternalStructure that compileFilter produces.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.RichRangeFilter;
import com.vallalor.loom.doc.fileformat.v1.RichRangeType;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.types.TypeConverter;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionBuilder;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionComparators;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The purpose of this class is to generate a RichRangeFilter expression written in the LOOM expression language.
 *
 */
public class RichRangeFilterCompiler extends FilterCompiler implements FilterExpressionGenerator<FilterCompiler.InternalStructure> {

    public RichRangeFilterCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    /**
     * Ties RichRangeFilter nodes to create, so the registry builds this compiler for that node
     * type.
     */
    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(RichRangeFilter.class, RichRangeFilterCompiler::create);
    }

    /**
     * Only the expression compiler is used; the node, metadata provider, display properties and
     * authentication are ignored, so one instance holds no per-node state.
     */
    public static RichRangeFilterCompiler create(Node instance, ExpressionCompiler fedExprCompiler,
                                         ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
                                         Optional<Authentication> authentication) {
        return new RichRangeFilterCompiler(fedExprCompiler);
    }

    /**
     * Returns the filter text stored in the structure that feCompile returned.
     */
    @Override
    public String getExpression(FilterCompiler.InternalStructure nodeInfo) {
        return nodeInfo.filterExpression;
    }

    @Override
    public Map<String, String> getGeneratedExpressionAttributes(FilterCompiler.InternalStructure nodeInfo) {
        return nodeInfo.generatedExpressionAttributes;
    }

    /**
     * Temporal values must be whole numbers that TypeConverter turns into a date-time, formatted
     * and wrapped in '#'. Other values are parsed as doubles and printed again, so "5" becomes
     * "5.0". Text that cannot be parsed throws NumberFormatException from Long.parseLong or
     * Double.valueOf.
     */
    private static String convertToLiteralString(String value, boolean isFieldTemporal) {
        if (isFieldTemporal) {
            return '#' + TypeConverter.convertToDateTime(Long.parseLong(value)).format(TypeConverter.DATE_TIME_FORMAT) + '#';
        } else {
            return Double.valueOf(value).toString();
        }
    }

    /**
     * Returns builder text only; a missing bound for the chosen range type, or an unknown type,
     * raises LangUserException with INVALID_ARGUMENT.
     */
    public static String createExpression(String columnName, RichRangeType rangeType, boolean includeNulls,
                                          String appliedMin, String appliedMax, boolean isFieldTemporal) throws LangUserException
    {
        FilterExpressionBuilder expressionBuilder = new FilterExpressionBuilder();
        // By default the column must not equal null AND must meet the bound, which drops nulls.
        // With includeNulls the clause becomes equals null OR the bound, so nulls pass alongside
        // in-range values.
        FilterExpressionComparators comparator = FilterExpressionComparators.notEquals;
        String combiner = "AND";
        if (includeNulls) {
            comparator = FilterExpressionComparators.equals;
            combiner = "OR";
        }
        expressionBuilder.addFieldValueComparison(columnName, comparator, null);
        expressionBuilder.addCombiner(combiner);
        // An empty string counts as a missing bound, the same as null.
        final boolean haveMin = appliedMin != null && !appliedMin.isEmpty();
        final boolean haveMax = appliedMax != null && !appliedMax.isEmpty();
        // Both literals are converted before the switch, so a malformed bound throws even when the
        // range type ignores it, for example an unparsable min on an ATMOST filter.
        final String minLiteral = (haveMin ? convertToLiteralString(appliedMin, isFieldTemporal) : null);
        final String maxLiteral = (haveMax ? convertToLiteralString(appliedMax, isFieldTemporal) : null);
        switch (rangeType) {
            case RANGE:
                if (haveMin && haveMax) {
                    // Both true flags make the range inclusive at each end, so min 1 and max 10
                    // keep 1 and 10.
                    expressionBuilder.addFieldValueRange(columnName, minLiteral, true, maxLiteral, true);
                } else {
                    throw new LangUserException(new ServerStatusInfo(new TableauErrorCode(1030732938),
                            TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT), 
                            "Missing appliedMin and/or appliedMax parameter(s) for RANGE RichRangeFilter");
                }
                break;
            case ATLEAST:
                if (haveMin) {
                    expressionBuilder.addFieldValueComparison(columnName, FilterExpressionComparators.greaterThanOrEqual, minLiteral);
                } else {
                    throw new LangUserException(new ServerStatusInfo(new TableauErrorCode(1721657590),
                            TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT), 
                            "Missing appliedMin parameter for ATLEAST RichRangeFilter");
                }
                break;
            case ATMOST:
                if (haveMax) {
                    expressionBuilder.addFieldValueComparison(columnName, FilterExpressionComparators.lessThanOrEqual, maxLiteral);
                } else {
                    throw new LangUserException(new ServerStatusInfo(new TableauErrorCode(-2122277455),
                            TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT), 
                            "Missing appliedMax parameter for ATMOST RichRangeFilter");
                }
                break;
            // Reached by any RichRangeType constant other than the three handled above.
            default:
                throw new LangUserException(new ServerStatusInfo(new TableauErrorCode(851218813),
                        TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT), 
                "Invalid RichRangeFilter type");
        }

        // For example, a non-temporal ATLEAST with min "10" and includeNulls false gives a
        // not-null comparison, AND, and a greater-than-or-equal comparison against 10.0.
        return expressionBuilder.toString();
    }

    /**
     * Resolves each node property through the parameter scope before building the expression; min
     * and max may be absent and are passed on as null.
     */
    public static String generateExpression(ParameterScope parameterScope, RichRangeFilter richRangeFilter)
            throws LangUserException, MaestroDocumentException
    {
        final RichRangeType rangeType = RichRangeType.fromInt(richRangeFilter.getRichRangeType().getValue(parameterScope));
        final String columnName = richRangeFilter.getColumnName().getValue(parameterScope);
        final boolean includeNulls = richRangeFilter.getIncludeNulls().getValue(parameterScope);
        final String appliedMin = (richRangeFilter.getAppliedMin() != null ? richRangeFilter.getAppliedMin().getValue(parameterScope) : null);
        final String appliedMax = (richRangeFilter.getAppliedMax() != null ? richRangeFilter.getAppliedMax().getValue(parameterScope) : null);

        final DataTypeEncodingsEnum dataType = DataTypeEncodingsEnum.fromValue(richRangeFilter.getDataType().getValue(parameterScope));
        // Only DATE and DATETIME columns are treated as temporal; every other data type has its
        // bounds parsed as numbers.
        final boolean isFieldTemporal = dataType.equals(DataTypeEncodingsEnum.DATE) || dataType.equals(DataTypeEncodingsEnum.DATETIME);

        return createExpression(columnName, rangeType, includeNulls, appliedMin, appliedMax, isFieldTemporal);
    }

    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                          TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                          List<NodePropertyError> errors, Node node, Path docPath) throws LoomException {

        // The cast depends on register sending only RichRangeFilter nodes to this compiler.
        RichRangeFilter richRangeFilter = (RichRangeFilter)node;
        String expression = generateExpression(parameterScope, richRangeFilter);
        return compileFilter(expression, inputTypeEnv, outputTypeEnv, errors, node);
    }
}
