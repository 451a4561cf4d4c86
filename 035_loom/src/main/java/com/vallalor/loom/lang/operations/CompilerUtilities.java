package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;

import java.util.List;

/**
 * Shared helpers of the node compilers: compiling a node's filter and sort expressions against
 * its input fields, and recognizing spatial fields.
 */
public final class CompilerUtilities {
    private CompilerUtilities() {
    }

    /** A calculated field's compiled expression, and whether the field is in error. */
    public static final class FieldCompilationResult {
        public final CompiledExpression compiledExpr;
        public final boolean errorField;

        public FieldCompilationResult(CompiledExpression compiledExpr, boolean errorField) {
            this.compiledExpr = compiledExpr;
            this.errorField = errorField;
        }
    }

    /**
     * Compiles a calculated field's expression. An expression that doesn't compile is reported in
     * errors and replaced by NULL; such a field, or one that reads an input field in error, is an
     * error field.
     */
    public static FieldCompilationResult compileFieldExpression(ExpressionCompiler fedExprCompiler,
                                                                NodeProperty nodeProperty,
                                                                String expression,
                                                                EnvironmentTypeProvider typeProvider,
                                                                TypeEnvironment inputTypeEnv,
                                                                List<NodePropertyError> errors) throws ExpressionError {
        CompiledExpression compiled;
        boolean errorField = false;
        try {
            compiled = fedExprCompiler.compileExpression(expression, nodeProperty, typeProvider, ExpressionType.Scalar,
                    errors);
        } catch (ExpressionError e) {
            errorField = true;
            compiled = fedExprCompiler.compileExpression("NULL", nodeProperty, typeProvider, ExpressionType.Scalar,
                    errors);
        }
        for (String dependency : compiled.getFieldDependencies()) {
            FieldType input = inputTypeEnv.getType(dependency);
            if (input != null && input.getHasError()) {
                errorField = true;
            }
        }
        return new FieldCompilationResult(compiled, errorField);
    }

    /**
     * Compiles a row filter expression of the node behind endpoint. Problems are added to errors;
     * an expression that can't be compiled at all throws ExpressionError.
     */
    public static CompiledExpression compileFilterExpression(ExpressionCompiler fedExprCompiler,
                                                             String filterExpression,
                                                             EnvironmentTypeProvider typeProvider,
                                                             List<NodePropertyError> errors,
                                                             OutputEndpoint endpoint) throws ExpressionError {
        NodeProperty nodeProperty = new NodeProperty(endpoint.nodeId, "/filterExpression");
        return fedExprCompiler.compileExpression(filterExpression, nodeProperty, typeProvider, ExpressionType.Scalar,
                errors);
    }

    /**
     * Compiles a sort key expression of the node behind endpoint; problems are added to errors.
     */
    public static CompiledExpression compileSortExpression(ExpressionCompiler fedExprCompiler,
                                                           String sortExpression,
                                                           EnvironmentTypeProvider typeProvider,
                                                           List<NodePropertyError> errors,
                                                           OutputEndpoint endpoint) throws ExpressionError {
        NodeProperty nodeProperty = new NodeProperty(endpoint.nodeId, "/sortExpression");
        return fedExprCompiler.compileExpression(sortExpression, nodeProperty, typeProvider, ExpressionType.Scalar,
                errors);
    }

    /** True when the field's type is spatial. */
    public static boolean isSpatialField(FieldType fieldType) {
        return fieldType != null && fieldType.typeRestrictions != null
                && fieldType.typeRestrictions.isSingleType()
                && fieldType.typeRestrictions.getBasicType() == BasicType.Spatial;
    }
}
