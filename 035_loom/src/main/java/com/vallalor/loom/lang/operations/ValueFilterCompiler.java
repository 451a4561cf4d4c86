/*
 * Registers this compiler for ValueFilter nodes and runs them through FilterCompiler's front-end,
 * refine and back-end stages. feCompile counts every listed value to pick a calcs-based or
 * temp-table implementation, and that implementation builds the InternalStructure. The structure
 * keeps the chosen implementation, so beCompile delegates to the same one. When the implementation
 * yields no model, beCompile falls back to FilterCompiler's own back end. refine skips typing when
 * the structure has no filter expression.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.lang.NodeChangeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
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

/**
 * Compiles a value filter node: the rows whose values of the listed fields are (or, excluding, are not) among the
 * listed values. A few values compile to a calc expression; many values to a join with a temp table of the values.
 */
public class ValueFilterCompiler extends FilterCompiler
    implements FilterExpressionGenerator<ValueFilterCompiler.InternalStructure> {

  /** Up to this many values in all, the filter is a calc expression; above it, a temp table join. */
  static final int MAX_CALCS_BASED_FILTER_VALUES = 100;

  /** How a value filter is compiled. */
  enum ValueFilterImplementationType {
    CalcsBased,
    TempTableBased
  }

  /**
   * The front-end result of a value filter: the values per field, and the implementation that compiled it.
   */
  protected static class InternalStructure extends FilterCompiler.InternalStructure {
    protected final boolean exclude;
    /**
     * Filtered field name to its resolved values. When null, getFieldDependencies falls back to
     * FilterCompiler's dependencies.
     */
    protected final Map<String, ValueFilterCompilerUtils.FilterFieldInfo> filterFieldsInfo;
    /**
     * Kept so that beCompile uses the implementation that built this structure instead of choosing
     * again from the values.
     */
    protected final ValueFilterCompilerImpl valueFilterCompilerImpl;

    /**
     * filterExpression and compiledFilterExpression go to FilterCompiler. A null filterExpression
     * makes refine skip typing and makes getExpression return null.
     */
    public InternalStructure(String nodeId, boolean exclude,
                             Map<String, ValueFilterCompilerUtils.FilterFieldInfo> filterFieldsInfo,
                             String filterExpression, CompiledExpression compiledFilterExpression,
                             ValueFilterCompilerImpl valueFilterCompilerImpl) {
      super(nodeId, filterExpression, compiledFilterExpression);
      this.exclude = exclude;
      this.filterFieldsInfo = filterFieldsInfo;
      this.valueFilterCompilerImpl = valueFilterCompilerImpl;
    }
  }

  public ValueFilterCompiler(ExpressionCompiler fedExprCompiler) {
    super(fedExprCompiler);
  }

  /**
   * Maps only the v1 ValueFilter node class to create.
   */
  @NodeRegistration
  public static Map<Class, CreationFunction> register() {
    return ImmutableMap.of(ValueFilter.class, ValueFilterCompiler::create);
  }

  /**
   * Of the arguments, only fedExprCompiler is used.
   */
  public static ValueFilterCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                           ConnectionMetadataProvider connectionMetadataProvider,
                                           DisplayProps displayProps, Optional<Authentication> authentication) {
    return new ValueFilterCompiler(fedExprCompiler);
  }

  /**
   * Calcs-based while the filter lists at most {@link #MAX_CALCS_BASED_FILTER_VALUES} values in all.
   */
  protected ValueFilterImplementationType getValueFilterImplementationType(
      Map<StringParameter, List<StringParameter>> values) {
    // A filter with no value map lists zero values, so it stays calcs-based.
    if (values == null) {
      return ValueFilterImplementationType.CalcsBased;
    }
    // Values are summed across all fields, not counted per field, and a null per-field list adds
    // 0. For example, two fields with 60 values each give 120, which is over 100, so the filter is
    // TempTableBased; exactly 100 values is still CalcsBased.
    int count = 0;
    for (List<StringParameter> fieldValues : values.values()) {
      count += fieldValues == null ? 0 : fieldValues.size();
    }
    return count <= MAX_CALCS_BASED_FILTER_VALUES ? ValueFilterImplementationType.CalcsBased
        : ValueFilterImplementationType.TempTableBased;
  }

  @Override
  protected FilterCompiler.InternalStructure feCompile(ParameterScope parameterScope, TypeEnvironment inputTypeEnv,
                                                       TypeEnvironment outputTypeEnv, NodeChangeInfo nodeChangeInfo,
                                                       List<NodePropertyError> errors, Node node, Path docPath)
      throws LoomException {
    // Any other node type fails with IllegalArgumentException, which the cast below relies on.
    Preconditions.checkArgument(node instanceof ValueFilter);
    ValueFilter filter = (ValueFilter) node;
    // Expressions are typed against the node's "Default" output endpoint.
    EnvironmentTypeProvider typeProvider = createTypeProvider(inputTypeEnv, outputTypeEnv,
        OutputEndpoint.of(node.getId(), "Default"));
    // A new implementation object is made on each compile, so no state carries over between
    // compiles.
    ValueFilterCompilerImpl impl = getValueFilterImplementationType(filter.getValues())
        == ValueFilterImplementationType.CalcsBased
        ? new CalcsBasedValueFilterCompilerImpl(fedExprCompiler)
        : new TempTableBasedValueFilterCompilerImpl(fedExprCompiler);
    return impl.createInternalStructure(filter, parameterScope, typeProvider, inputTypeEnv, outputTypeEnv, errors,
        node);
  }

  @Override
  protected boolean refine(TypeEnvironment inputTypeEnv, TypeEnvironment outputTypeEnv,
                           FilterCompiler.InternalStructure nodeInfo, List<NodePropertyError> errors)
      throws LoomException {
    // A temp table filter has no expression of its own to type.
    if (nodeInfo.filterExpression == null) {
      return false;
    }
    // Only filters that carry an expression reach FilterCompiler's typing.
    return super.refine(inputTypeEnv, outputTypeEnv, nodeInfo, errors);
  }

  @Override
  protected LogicalModel beCompile(LogicalModel logicalModelInput, TypeEnvironment outputTypeEnv,
                                   FilterCompiler.InternalStructure internalResults) throws LoomException {
    // The cast assumes the structure came from this class's feCompile, which always builds it
    // through a ValueFilterCompilerImpl.
    InternalStructure valueFilterInfo = (InternalStructure) internalResults;
    // The implementation builds over the input entity. A null result means the filter is applied
    // as the compiled expression, which FilterCompiler's back end does.
    LogicalModel model = valueFilterInfo.valueFilterCompilerImpl.beCompile(logicalModelInput.getEntity(),
        valueFilterInfo);
    return model != null ? model : super.beCompile(logicalModelInput, outputTypeEnv, internalResults);
  }

  @Override
  public Set<String> getFieldDependencies(FilterCompiler.InternalStructure nodeInfo) {
    InternalStructure valueFilterInfo = (InternalStructure) nodeInfo;
    // The keys are the resolved field names, so a filter on {Region: [East, West]} depends only on
    // Region.
    if (valueFilterInfo.filterFieldsInfo != null) {
      return valueFilterInfo.filterFieldsInfo.keySet();
    }
    return super.getFieldDependencies(nodeInfo);
  }

  @Override
  public String getExpression(InternalStructure nodeInfo) {
    // This is null for a filter that has no expression of its own.
    return nodeInfo.filterExpression;
  }

  @Override
  public Map<String, String> getGeneratedExpressionAttributes(InternalStructure internalStructure) {
    return internalStructure.generatedExpressionAttributes;
  }
}
