/*
 * Turns an expression string into a CompiledExpression. An ANTLR lexer and parser build a parse
 * tree, and an ExpressionListener walks it using the function table and an EnvironmentTypeProvider
 * for field types. Types are then refined until they stop changing, and string results get a
 * collation. Syntax and semantic errors are added to a list the caller supplies, and an
 * ExpressionError is then thrown, so callers must read that list after catching the exception. The
 * function table can be replaced through setFunctions and must be non-null before any compile.
 */
package com.vallalor.loom.lang.expressions;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.vallalor.formats.TableauExpressionLexer;
import com.vallalor.formats.TableauExpressionParser;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class ExpressionCompiler {

    /**
     * Function table handed to each new listener; because it is a ListMultimap, one name can map
     * to several ExpressionFunction entries. Replacing it affects only compiles that start
     * afterwards.
     */
    private ImmutableListMultimap<String, ExpressionFunction> functions;

    public ExpressionCompiler(ImmutableListMultimap<String, ExpressionFunction> functions) {
        this.functions = functions;
    }

    public ImmutableListMultimap<String, ExpressionFunction> getFunctions() {
        return functions;
    }

    public void setFunctions(
            final ImmutableListMultimap<String, ExpressionFunction> functions) {
        this.functions = functions;
    }

    /**
     * Packs its arguments into an ExpressionContext, compiles, then runs setCollation again with
     * the same provider. Errors are added to the given list before ExpressionError is thrown.
     */
    public CompiledExpression compileExpression(String expressionStr,
                                                NodeProperty nodeProperty,
                                                EnvironmentTypeProvider typeProvider,
                                                ExpressionType expressionType,
                                                List<NodePropertyError> errors) throws ExpressionError {
        ExpressionContext context = new ExpressionContext(nodeProperty, typeProvider, expressionType, errors);
        CompiledExpression expr = compileExpression(expressionStr, context);
        expr = setCollation(expr, typeProvider);
        return expr;
    }

    public CompiledExpression compileExpression(String expressionStr, ExpressionContext context)
            throws ExpressionError {
        return doCompile(expressionStr, context.typeProvider, context.expressionType, context.nodeProperty,
                context.errors);
    }

    /**
     * Compiles with no real environment: a ClosedOperationTypeProvider over an empty output
     * endpoint and a new TypeEnvironment, plus a fresh transform node whose property is named
     * TestProperty.
     */
    @VisibleForTesting
    public CompiledExpression contextlessCompile(String expressionStr,
                                                 ExpressionType expressionType,
                                                 List<NodePropertyError> errors) throws ExpressionError {
        ClosedOperationTypeProvider provider = new ClosedOperationTypeProvider(OutputEndpoint.of("", ""),
                new TypeEnvironment(true, (TypeEnvironment) null));
        Node node = new Node(NodeBaseType.transform);
        NodeProperty nodeProperty = new NodeProperty(node.getId(), "TestProperty");
        return doCompile(expressionStr, provider, expressionType, nodeProperty, errors);
    }

    private CompiledExpression doCompile(
            String expressionStr,
            EnvironmentTypeProvider provider,
            ExpressionType expressionType,
            NodeProperty nodeProperty,
            List<NodePropertyError> errors) throws ExpressionError {
        // Fails fast with a NullPointerException if the table was built or set as null.
        Preconditions.checkNotNull(functions, "ExpressionCompiler functions have not been initialized.");
        TableauExpressionLexer lexer = new TableauExpressionLexer(CharStreams.fromString(expressionStr));
        TableauExpressionParser parser = new TableauExpressionParser(new CommonTokenStream(lexer));

        // The strategy must be installed before expressionEOF runs so that each syntax error is
        // recorded in its list with its location.
        ExpressionErrorStrategy errorStrategy = new ExpressionErrorStrategy(nodeProperty, expressionStr);
        parser.setErrorHandler(errorStrategy);

        try {
            TableauExpressionParser.ExpressionEOFContext parsedExpression = parser.expressionEOF();
            List<ExpressionPropertyError> syntaxErrors = errorStrategy.getErrors();

            // Any syntax error stops compilation before the tree is walked. The located errors are
            // copied to the caller's list, and the thrown ExpressionError carries only the
            // property name and the expression text.
            if (syntaxErrors.size() > 0) {
                errors.addAll(syntaxErrors);
                throw new ExpressionError(new TableauErrorCode(1753360085), nodeProperty.property, expressionStr);
            }

            // The listener builds the expression tree during the walk. refine() is then called
            // until it returns false, so types have settled before any errors are read.
            ParseTreeWalker walker = new ParseTreeWalker();
            ExpressionListener listener = new ExpressionListener(getFunctions(), provider, expressionType, nodeProperty);
            walker.walk(listener, parsedExpression);
            // Keep refining types until nothing changes
            while (listener.refine()) {
            }

            List<NodePropertyError> semanticErrors = listener.getErrors();

            // Checked only after refinement ends and handled like syntax errors, but with a
            // different error code.
            if (semanticErrors.size() > 0) {
                errors.addAll(semanticErrors);
                throw new ExpressionError(new TableauErrorCode(1425737282), nodeProperty.property, expressionStr);
            }

            CompiledExpression expr = listener.getRootExpression();
            expr = setCollation(expr, provider);
            return expr;
        } catch (RecognitionException re) {
            errors.addAll(errorStrategy.getErrors());
            throw new ExpressionError(new TableauErrorCode(353317539), nodeProperty.property, expressionStr);
        }
    }


    /**
     * Gives a string-typed expression that has no collation one resolved from its underlying
     * string fields: the fields it outputs if it has any, otherwise the fields it depends on.
     * Starting from "UNKNOWN", each string field's collation is folded in with
     * CollationUtils.resolveCollation; for example, fields a and b give resolve(resolve("UNKNOWN",
     * a), b). If the set is empty or none of the fields is a string, the value stays "UNKNOWN" and
     * nothing is set. An expression that already has a collation is returned unchanged.
     */
    private CompiledExpression setCollation(CompiledExpression expr, EnvironmentTypeProvider provider) {
        if (expr.getType() != null && expr.getType().isSuperSetOf(BasicType.Str) && expr.getCollation() == null) {
            // Gather the collations of all underlying string type columns and resolve them into one collation.
            boolean hasFieldOutputs = expr.getFieldOutputs().size() > 0;

            Set<String> underlyingFieldNames = hasFieldOutputs ? expr.getFieldOutputs() :
                    expr.getFieldDependencies();
            String coll = "UNKNOWN";

            for (String fieldName : underlyingFieldNames) {
                FieldType field = provider.get(fieldName);
                if (field.typeRestrictions.isSuperSetOf(BasicType.Str)) {
                    String fieldCollation = provider.get(fieldName).collation;
                    coll = CollationUtils.resolveCollation(coll, fieldCollation);
                }
            }
            if (!coll.equals("UNKNOWN")) {
                expr.setCollation(coll);
            }
        }
        return expr;
    }
}
