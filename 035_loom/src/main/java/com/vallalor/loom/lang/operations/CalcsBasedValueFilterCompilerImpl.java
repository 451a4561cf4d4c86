/*
 * Turns a ValueFilter node into a filter expression string built from the filter's values and its
 * exclude setting. It then passes that string, with null as the second argument, to the base
 * class's shared builder for the internal structure.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;

import java.util.List;

public class CalcsBasedValueFilterCompilerImpl extends CalcsBasedValueFilterCompilerImplBase {

    public CalcsBasedValueFilterCompilerImpl(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @Override
    public String generateExpression(ParameterScope parameterScope, ValueFilter filter) throws MaestroDocumentException {
        // The exclude setting is resolved through the parameter scope rather than read as a fixed
        // value.
        return generateExpressionHelper(parameterScope, filter.getValues(),
                filter.getExclude().getValue(parameterScope));
    }

    @Override
    public ValueFilterCompiler.InternalStructure createInternalStructure(
            ValueFilter filter, ParameterScope parameterScope, EnvironmentTypeProvider typeProvider, TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv, List<NodePropertyError> errors, Node node) throws LoomException {
        // The expression is generated first and then handed to the base builder along with the
        // filter, environments and error list.
        String expression = generateExpression(parameterScope, filter);
        return super.createInternalStructure(expression, null, filter, parameterScope, typeProvider, inputTypeEnv, outputTypeEnv, errors,
                node);
    }
}
