/*
 * Compiles a RangeFilter node into a filter expression string and hands it to the inherited
 * compileFilter. The ranges for each column are ORed together, the per-column clauses are ANDed,
 * and when the node's exclude flag is set the whole result is negated with NOT. All
 * parameter-backed values are resolved against the ParameterScope given to feCompile, and the
 * expression and its attributes are later read back from the InternalStructure that compileFilter
 * returns.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.Range;
import com.vallalor.loom.doc.fileformat.v1.RangeFilter;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionBuilder;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionHelper;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RangeFilterCompiler
        extends FilterCompiler
        implements FilterExpressionGenerator<FilterCompiler.InternalStructure> {

    public RangeFilterCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        return ImmutableMap.of(RangeFilter.class, RangeFilterCompiler::create);
    }

    public static RangeFilterCompiler create(
            Node node,
            ExpressionCompiler fedExprCompiler,
            ConnectionMetadataProvider connectionMetadataProvider,
            DisplayProps displayProps,
            Optional<Authentication> authentication) {
        return new RangeFilterCompiler(fedExprCompiler);
    }

    /**
     * Returns the filter text stored in the structure produced by feCompile.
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
     * Builds one column's clause. The exclude flag only decides whether the non-null rewrite is
     * applied here; the negation itself is added by generateExpression.
     */
    private String generateColumnExpression(
            ParameterScope parameterScope,
            String fieldName,
            List<Range> ranges,
            boolean exclude
    ) throws LangUserException, MaestroDocumentException {

        // An empty range list yields an unparenthesized True, so that column does not narrow the
        // AND built by generateExpression.
        if (ranges.isEmpty()) {
            return "True";
        }

        boolean containsNull = false;
        FilterExpressionBuilder expressionBuilder = new FilterExpressionBuilder();
        // Each range becomes one field value range term; for example, two ranges on Sales give two
        // terms joined as (term1 OR term2).
        for (Range range : ranges) {
            // Only a missing start value marks the column as containing null; a missing end value
            // does not.
            if (range.getStartValue() == null) {
                containsNull = true;
            }
            String startValue = range.getStartValue() != null ? range.getStartValue().getValue(parameterScope) : null;
            // Absent include flags default to true, so bounds are inclusive unless the node says
            // otherwise.
            boolean includeStart = (range.getIncludeStart() != null) ?
                    (boolean)range.getIncludeStart().getValue(parameterScope) : true;

            String endValue = range.getEndValue() != null ? range.getEndValue().getValue(parameterScope) : null;
            boolean includeEnd = (range.getIncludeEnd() != null) ?
                    (boolean)range.getIncludeEnd().getValue(parameterScope) : true;

            // The OR separator is written only once something precedes it, so the first range gets
            // no leading OR.
            expressionBuilder.addIfAnythingWritten("OR");
            expressionBuilder.addFieldValueRange(fieldName, startValue, includeStart, endValue, includeEnd);

        }

        String expression = expressionBuilder.toString();
        // When excluding and no range had a null start, the clause is rewritten by the helper
        // before being wrapped in parentheses.
        if (exclude && !containsNull) {
            expression = FilterExpressionHelper.generateExpressionForExcludeNonNull(expression, fieldName);
        }
        return "(" + expression + ")";
    }

    private String generateExpression(
            ParameterScope parameterScope,
            RangeFilter rangeFilter
    ) throws LangUserException, MaestroDocumentException {

        // The exclude flag is read once for the whole node and applies to every column.
        boolean exclude = (boolean)rangeFilter.getExclude().getValue(parameterScope);
        FilterExpressionBuilder expressionBuilder = new FilterExpressionBuilder();
        for (Map.Entry<StringParameter, List<Range>> entry: rangeFilter.getRanges().entrySet()) {
            String fieldName = entry.getKey().getValue(parameterScope);
            List<Range> ranges = entry.getValue();
            // Column clauses are joined with AND in the iteration order of the ranges map.
            expressionBuilder.addIfAnythingWritten("AND");
            expressionBuilder.addStatement(generateColumnExpression(parameterScope, fieldName, ranges, exclude));
        }

        String expression = expressionBuilder.toString();
        if (!exclude) {
            return expression;
        } else {
            // With exclude set, the combined clause is negated, e.g. NOT ((Sales terms) AND
            // (Region terms)).
            return "NOT (" + expression + ")";
        }
    }


    @Override
    protected FilterCompiler.InternalStructure feCompile(
            ParameterScope parameterScope,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            NodeChangeInfo nodeChangeInfo,
            List<NodePropertyError> errors,
            Node node,
            Path docPath) throws LoomException {

        // The node is expected to be a RangeFilter. The built expression is then compiled by the
        // inherited compileFilter, which also receives the type environments and the errors list.
        RangeFilter rangeFilter = (RangeFilter)node;
        String expression = generateExpression(parameterScope, rangeFilter);

        return compileFilter(expression, inputTypeEnv, outputTypeEnv, errors, node);
    }
}
