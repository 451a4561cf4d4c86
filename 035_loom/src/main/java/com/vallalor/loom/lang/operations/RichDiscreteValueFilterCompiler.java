/*
 * Compiles a rich discrete value filter node by choosing, from the node's values, either a
 * calculation-based or a temp-table-based implementation and delegating the structure building to
 * it. The field dependency reported for the node is the first key of the resulting
 * filterFieldsInfo map, or nothing if that map is empty.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilter;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class RichDiscreteValueFilterCompiler extends ValueFilterCompiler
    implements FilterExpressionGenerator<ValueFilterCompiler.InternalStructure> {

    public RichDiscreteValueFilterCompiler(ExpressionCompiler fedExprCompiler) {
        super(fedExprCompiler);
    }

    @NodeRegistration
    public static Map<Class, CreationFunction> register() {
        // Registers this compiler for RichDiscreteValueFilter nodes; create ignores every argument
        // except the expression compiler.
        return ImmutableMap.of(RichDiscreteValueFilter.class, RichDiscreteValueFilterCompiler::create);
    }

    public static RichDiscreteValueFilterCompiler create(Node node,
                                               ExpressionCompiler fedExprCompiler,
                                               ConnectionMetadataProvider connectionMetadataProvider,
                                               DisplayProps displayProps,
                                               Optional<Authentication> authentication) {
        return new RichDiscreteValueFilterCompiler(fedExprCompiler);
    }

    @Override
    public Set<String> getFieldDependencies(FilterCompiler.InternalStructure nodeInfo) {
        // Throws IllegalArgumentException when handed a plain filter structure instead of a value
        // filter structure.
        Preconditions.checkArgument(nodeInfo instanceof ValueFilterCompiler.InternalStructure);
        ValueFilterCompiler.InternalStructure valueFilterNodeInfo = (ValueFilterCompiler.InternalStructure)nodeInfo;
        Set<String> fieldNames = valueFilterNodeInfo.filterFieldsInfo.keySet();
        // Only the first key is reported; an empty map yields an empty set rather than a set
        // containing null.
        String rdvfFieldName = fieldNames.size() > 0 ? fieldNames.iterator().next() : null;
        return (rdvfFieldName == null ? ImmutableSet.of() : ImmutableSet.of(rdvfFieldName));
    }

    @Override
    protected ValueFilterCompiler.InternalStructure feCompile(ParameterScope parameterScope,
                                               TypeEnvironment inputTypeEnv,
                                               TypeEnvironment outputTypeEnv,
                                               NodeChangeInfo nodeChangeInfo,
                                               List<NodePropertyError> errors,
                                               Node node,
                                               Path docPath) throws LoomException {
        // The endpoint is built before the node type check, from the node id and the "Default"
        // output.
        OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");
        Preconditions.checkArgument(node instanceof RichDiscreteValueFilter);
        RichDiscreteValueFilter filter = (RichDiscreteValueFilter) node;

        ValueFilterImplementationType valueFilterImplementationType = getValueFilterImplementationType(filter.getValues());
        // A null implementation type aborts compilation with IllegalArgumentException instead of
        // falling through to the temp-table branch.
        Preconditions.checkArgument(valueFilterImplementationType != null);
        // The type provider sees both the input and the output environments, and both
        // implementations share it.
        EnvironmentTypeProvider typeProvider = createTypeProvider(inputTypeEnv, outputTypeEnv, endpoint);

        ValueFilterCompilerImpl valueFilterCompilerImpl = null;
        // Every type other than CalcsBased, having passed the null check above, goes to the
        // temp-table implementation.
        if(valueFilterImplementationType == ValueFilterImplementationType.CalcsBased) {
            valueFilterCompilerImpl = new RichDiscreteCalcsBasedValueFilterCompilerImpl(fedExprCompiler);
        }
        else
        {
            valueFilterCompilerImpl = new RichDiscreteTempTableBasedValueFilterCompilerImpl(fedExprCompiler);
        }

        // The chosen implementation builds the whole structure, including any errors added to the
        // shared errors list.
        return valueFilterCompilerImpl.createInternalStructure(filter, parameterScope, typeProvider, inputTypeEnv, outputTypeEnv, errors, node);
    }
}
