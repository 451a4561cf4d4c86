/*
 * Turns a wildcard text-filter node into a filter expression string, then compiles that string
 * through the inherited compileFilter. feCompile casts the node, generateExpression resolves its
 * column, exclude flag, text and filter type against the parameter scope, and createExpression
 * builds a case-insensitive string comparison chosen by the filter type. When matching values are
 * excluded, the comparison is negated and a null test on the column is appended with OR. register
 * maps the node class to create so the registry can build this compiler.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2018_2_1.RichWildcardFilter;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionBuilder;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionComparators;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionFunctionHelper;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionHelper;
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

/*
 * Class to perform compilation of Rich WildcardFilter ubernodes.
 */
public class RichWildcardFilterCompiler extends FilterCompiler
    implements FilterExpressionGenerator<FilterCompiler.InternalStructure> {

    public RichWildcardFilterCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(RichWildcardFilter.class, RichWildcardFilterCompiler::create);
    }

    /**
     * Returns a new compiler that uses the given fedExprCompiler; the node and the other arguments
     * are ignored.
     */
    public static RichWildcardFilterCompiler create(
        Node node, ExpressionCompiler fedExprCompiler, ConnectionMetadataProvider connectionMetadataProvider,
        DisplayProps displayProps, Optional<Authentication> authentication) {
        return new RichWildcardFilterCompiler(fedExprCompiler);
    }

    /**
     * Example: column City, type 2, exclude true, text "San" gives the helper's NOT of startsWith
     * on the lowered string of City and "san", then " OR ", then the helper's null test on City.
     * The OR clause lets rows whose value is null pass an exclude filter.
     */
    public static String createExpression(String columnName, int filterType, boolean excludeMatchingValues,
                                          String text) throws LangUserException {
        String expression = createExpressionWithoutNullCheck(columnName, filterType, excludeMatchingValues, text);
        if (excludeMatchingValues) {
            expression += " OR ";
            expression += FilterExpressionFunctionHelper.isNull(LogicalField.nameToExpression(columnName));
        }
        return expression;
    }

    private static String createExpressionWithoutNullCheck(
        String columnName, int filterType, boolean excludeMatchingValues, String text) throws LangUserException {
        // Both the column's string form and the search text are lowercased, which makes every
        // filter type case-insensitive.
        String lowerCaseStringRepresentation =
            FilterExpressionFunctionHelper.lower(FilterExpressionFunctionHelper.str(LogicalField.nameToExpression(columnName)));
        String lowerCaseEscapedSearchText = FilterExpressionHelper.escapeText(text.toLowerCase());
        // Text that is empty or only whitespace yields TRUE for either flag; when excluding,
        // createExpression still appends " OR " and the null test to that TRUE.
        if (text.trim().isEmpty()) {
            return "TRUE";
        }
        switch (filterType) {
            // Types 0 to 4 are the only accepted values; any other type falls out of the switch to
            // the exception below.
            case 0:
            case 1: {
                // types 0 and 1 both match the text anywhere in the value
                String expression = FilterExpressionFunctionHelper.contains(lowerCaseStringRepresentation, lowerCaseEscapedSearchText);
                return addNegationExpression(expression, excludeMatchingValues);
            }
            case 2: {
                String expression = FilterExpressionFunctionHelper.startsWith(lowerCaseStringRepresentation, lowerCaseEscapedSearchText);
                return addNegationExpression(expression, excludeMatchingValues);
            }
            case 3: {
                String expression = FilterExpressionFunctionHelper.endsWith(lowerCaseStringRepresentation, lowerCaseEscapedSearchText);
                return addNegationExpression(expression, excludeMatchingValues);
            }
            // Exact match expresses exclusion through the notEquals comparator rather than through
            // addNegationExpression's NOT wrapper.
            case 4: {
                FilterExpressionBuilder builder = new FilterExpressionBuilder();
                FilterExpressionComparators comparator = FilterExpressionComparators.equals;
                if (excludeMatchingValues) {
                    comparator = FilterExpressionComparators.notEquals;
                }

                builder.addExpressionValueComparisonNullUnsafe(lowerCaseStringRepresentation, comparator,
                    lowerCaseEscapedSearchText);
                return builder.toString();
            }
        }
        // Reached only for a filter type outside 0 to 4, and reported as an invalid-argument user
        // error.
        throw new LangUserException(new ServerStatusInfo(new TableauErrorCode(260054834),
            TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
            "Invalid WildcardFilter type");
    }

    /**
     * Shared by the contains, startsWith and endsWith cases so that exclusion wraps the whole
     * comparison in the helper's NOT.
     */
    private static String addNegationExpression(String expression, boolean excludeMatchingValues) {
        if (excludeMatchingValues) {
            return FilterExpressionFunctionHelper.not(expression);
        } else {
            return expression;
        }
    }

    /**
     * Each property is read through the parameter scope, so parameterized values are resolved
     * before the expression is built.
     */
    public static String generateExpression(ParameterScope parameterScope, RichWildcardFilter richWildcardFilter)
        throws LangUserException, MaestroDocumentException {
        String columnName = richWildcardFilter.getColumnName().getValue(parameterScope);
        boolean excludeMatchingValues = richWildcardFilter.getExcludeMatchingValues().getValue(parameterScope);
        String text = richWildcardFilter.getText().getValue(parameterScope);
        int filterType = richWildcardFilter.getFilterType().getValue(parameterScope);
        return createExpression(columnName, filterType, excludeMatchingValues, text);
    }

    /**
     * Returns the expression stored in the structure that compileFilter produced during feCompile.
     */
    @Override
    public String getExpression(FilterCompiler.InternalStructure nodeInfo) {
        return nodeInfo.filterExpression;
    }

    @Override
    public Map<String, String> getGeneratedExpressionAttributes(FilterCompiler.InternalStructure nodeInfo) {
        return nodeInfo.generatedExpressionAttributes;
    }

    /*
     * Frontend compilation for Rich WildcardFilter ubernode. Converts Rich WildcardFilter struct to a filter
     * expression and calls the base method that compiles the filter expression.
     */
    @Override
    protected FilterCompiler.InternalStructure feCompile(
        ParameterScope parameterScope,
        TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
        NodeChangeInfo nodeChangeInfo, List<NodePropertyError> errors, Node node, Path docPath)
        throws LoomException {
        // The cast relies on register tying this compiler to RichWildcardFilter nodes; a node of
        // another class would throw ClassCastException here.
        RichWildcardFilter richWildcardFilter = (RichWildcardFilter) node;
        String expression = generateExpression(parameterScope, richWildcardFilter);
        return compileFilter(expression, inputTypeEnv, outputTypeEnv, errors, node);
    }
}
