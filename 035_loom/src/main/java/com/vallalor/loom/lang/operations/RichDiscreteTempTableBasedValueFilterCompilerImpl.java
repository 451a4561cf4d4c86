/*
 * Compiles rich discrete value filters with the temp-table strategy. It builds no filter
 * expression itself: it checks the filter type, gathers per-field filter info from the filter's
 * values in the parameter scope, and passes that info to the parent's createInternalStructure.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilter;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;

import java.util.List;
import java.util.Map;

public class RichDiscreteTempTableBasedValueFilterCompilerImpl extends TempTableBasedValueFilterCompilerImpl {

    public RichDiscreteTempTableBasedValueFilterCompilerImpl(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    /**
     * Throws IllegalArgumentException unless the filter is a RichDiscreteValueFilter.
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
        // Field info is resolved against parameterScope and keyed by string, as in the
        // calculation-based variant.
        Map<String, ValueFilterCompilerUtils.FilterFieldInfo> filterFieldsInfoMap = ValueFilterCompilerUtils.getFilterFieldsInfoMap(filter.getValues(),
                parameterScope);
        // Only the field-info map is added ahead of the original arguments; the parent builds the
        // internal structure from it.
        return super.createInternalStructure(filterFieldsInfoMap,
                filter,
                parameterScope, typeProvider, inputTypeEnv,
                outputTypeEnv, errors,
                node);
    }

}
