/*
 * Compiles a rich null filter node, which keeps rows according to whether one column is null, into
 * a filter expression. feCompile resolves the column name and an integer filter type from the
 * parameter scope. It builds the expression text through FilterExpressionBuilder, then compiles it
 * with the inherited compileFilter. getExpression and getGeneratedExpressionAttributes return
 * fields of the structure that compilation produced.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2018_2_1.RichNullFilter;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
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

public class RichNullFilterCompiler extends FilterCompiler implements FilterExpressionGenerator<FilterCompiler.InternalStructure> {

    public RichNullFilterCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @Override
    public String getExpression(FilterCompiler.InternalStructure nodeInfo) {
        // Returns the expression stored in the compiled structure; nothing is rebuilt from the
        // node.
        return nodeInfo.filterExpression;
    }

    @Override
    public Map<String, String> getGeneratedExpressionAttributes(FilterCompiler.InternalStructure nodeInfo) {
        return nodeInfo.generatedExpressionAttributes;
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Maps RichNullFilter nodes to create, which ignores every argument except the expression
        // compiler.
        return ImmutableMap.of(RichNullFilter.class, RichNullFilterCompiler::create);
    }

    public static RichNullFilterCompiler create(Node node, ExpressionCompiler fedExprCompiler, ConnectionMetadataProvider connectionMetadataProvider,
                                           DisplayProps displayProps, Optional<Authentication> authentication) {
        return new RichNullFilterCompiler(fedExprCompiler);
    }


    // Builds the filter expression for a null filter type: 1 keeps nulls, 2 keeps non-nulls, 0 and 3 keep both
    @SuppressWarnings("deprecation")
    public static String createExpression(String columnName, int filter) throws LangUserException {

        // A fresh builder on each call, so the comparisons and combiner added below make up the
        // whole expression.
        FilterExpressionBuilder expressionBuilder = new FilterExpressionBuilder();

        switch (filter)  {
            case 1:
                // Compares the column against null with equals, so only rows where the column is
                // null pass.
                expressionBuilder.addFieldValueComparison(columnName, FilterExpressionComparators.equals, null);
                break;

            case 2:
                expressionBuilder.addFieldValueComparison(columnName, FilterExpressionComparators.notEquals, null);
                break;

            case 0:
            case 3:
                // The two comparisons joined by OR cover both cases, so every row passes whether
                // or not the column is null.
                expressionBuilder.addFieldValueComparison(columnName, FilterExpressionComparators.notEquals, null);
                expressionBuilder.addCombiner("OR");
                expressionBuilder.addFieldValueComparison(columnName, FilterExpressionComparators.equals, null);
                break;

            default:
                // Any value other than 0 to 3, for example 4 or -1, fails with a user-facing
                // invalid-argument error.
                throw new LangUserException(
                        new ServerStatusInfo(new TableauErrorCode(-801109773),
                                TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT), "Invalid NullFilter type");
        }

        // The builder's string form is the expression that feCompile compiles.
        return expressionBuilder.toString();
    }

    /**
     * Public and static, so it can produce the expression text from a node without an instance of
     * this compiler.
     */
    public static String generateExpression(ParameterScope parameterScope, RichNullFilter richNullFilter) throws LangUserException, MaestroDocumentException {

        String columnName = richNullFilter.getColumnName().getValue(parameterScope);
        // The filter type is resolved from the parameter scope like the column name, so its value
        // is known only when this runs.
        int filter = richNullFilter.getFilter().getValue(parameterScope);

        return createExpression(columnName, filter);
    }


    @Override
    protected InternalStructure feCompile(ParameterScope parameterScope,
                                TypeEnvironment inputTypeEnv,
                                TypeEnvironment outputTypeEnv,
                                NodeChangeInfo nodeChangeInfo,
                                List<NodePropertyError> errors,
                                Node node,
                                Path docPath) throws LoomException {
        // The cast throws ClassCastException if any other node type reaches this method.
        RichNullFilter richNullFilter = (RichNullFilter) node;
        String expression = generateExpression(parameterScope, richNullFilter);
        // The inherited compileFilter turns the text into the returned structure and reports
        // problems through errors.
        return this.compileFilter(expression, inputTypeEnv, outputTypeEnv, errors, node);
    }

}
