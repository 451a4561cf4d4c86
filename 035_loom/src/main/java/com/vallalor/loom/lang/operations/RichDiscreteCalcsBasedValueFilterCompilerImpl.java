/*
 * Compiles rich discrete value filters with the calculation-based strategy. It first builds a
 * filter expression string from the filter's value map and its exclude flag, evaluated in the
 * parameter scope. It then collects per-field filter info from the same filter's values. Both
 * results go to the parent's createInternalStructure, which produces the compiled structure.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilter;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RichDiscreteCalcsBasedValueFilterCompilerImpl extends CalcsBasedValueFilterCompilerImpl {

    public RichDiscreteCalcsBasedValueFilterCompilerImpl(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    /**
     * Throws IllegalArgumentException unless the filter is a RichDiscreteValueFilter. It hands the
     * whole values map and the evaluated exclude flag to the inherited generateExpressionHelper.
     */
    private String generateColumnExpression(ParameterScope parameterScope, ValueFilter filter) throws MaestroDocumentException {
        Preconditions.checkArgument(filter instanceof RichDiscreteValueFilter);
        RichDiscreteValueFilter rdvf = (RichDiscreteValueFilter) filter;
        return generateExpressionHelper(parameterScope, rdvf.getValues(), filter.getExclude().getValue(parameterScope));
    }

    /**
     * Expects a RichDiscreteValueFilter; any other ValueFilter fails the precondition with
     * IllegalArgumentException before anything is compiled.
     */
    @Override
    public ValueFilterCompiler.InternalStructure createInternalStructure(
            ValueFilter filter,
            ParameterScope parameterScope,
            EnvironmentTypeProvider typeProvider,
            TypeEnvironment inputTypeEnv,
            TypeEnvironment outputTypeEnv,
            List<NodePropertyError> errors,
            Node node) throws LoomException {
        Preconditions.checkArgument(filter instanceof RichDiscreteValueFilter);
        RichDiscreteValueFilter rdvf = (RichDiscreteValueFilter) filter;
        String expression = generateColumnExpression(parameterScope, filter);
        Set<StringParameter> values = rdvf.getValues().keySet();
        // Field info is gathered from the same values, resolved against parameterScope, and keyed
        // by string.
        Map<String, ValueFilterCompilerUtils.FilterFieldInfo> filterFieldsInfoMap = ValueFilterCompilerUtils.getFilterFieldsInfoMap(filter.getValues(),
                parameterScope);
        // Unlike the plain parent entry point, the precomputed expression and field info are
        // passed in, so the parent does not derive them from the filter.
        return super.createInternalStructure(expression, filterFieldsInfoMap,
                filter,
                parameterScope, typeProvider, inputTypeEnv,
                outputTypeEnv, errors,
                node);
    }

}
