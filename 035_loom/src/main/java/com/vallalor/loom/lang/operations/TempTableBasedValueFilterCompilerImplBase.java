/*
 * Builds the internal structure of a value filter for the concrete compilers below this abstract
 * class. Subclasses must implement the abstract createInternalStructure. The protected overload
 * takes a ready field-info map, keyed by field name. It re-stamps the matching input fields into
 * the output types at this node's "Default" endpoint and reports an empty value list as an error.
 * It then returns an InternalStructure with this compiler attached.
 */
package com.vallalor.loom.lang.operations;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.aqlFormat.LiteralExpType;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public abstract class TempTableBasedValueFilterCompilerImplBase extends ValueFilterCompilerImpl {
  public TempTableBasedValueFilterCompilerImplBase(ExpressionCompiler fedExprCompiler) {
    super(fedExprCompiler);
  }

  @Override
  public abstract ValueFilterCompiler.InternalStructure createInternalStructure(
    @Nonnull ValueFilter valueFilter,
    @Nonnull ParameterScope parameterScope,
    @Nonnull EnvironmentTypeProvider inputTypeEnvironment,
    @Nonnull TypeEnvironment inputTypes,
    @Nonnull TypeEnvironment outputTypes,
    @Nonnull List<NodePropertyError> errors,
    @Nonnull Node node) throws LoomException;

  /**
   * Builds the internal structure of the value filter: the filtered fields are re-introduced at this
   * node's endpoint in the output types, and a missing value list is reported as an error.
   *
   * @return The InternalStructure for the value filter, which represents the state of the response to that node
   * @throws LoomException An exception occured
   */
  protected ValueFilterCompiler.InternalStructure createInternalStructure(
    Map<String, ValueFilterCompilerUtils.FilterFieldInfo> filterFieldsInfo,
    @Nonnull ValueFilter valueFilter,
    @Nonnull ParameterScope parameterScope,
    @Nonnull EnvironmentTypeProvider inputTypeEnvironment,
    @Nonnull TypeEnvironment inputTypes,
    @Nonnull TypeEnvironment outputTypes,
    @Nonnull List<NodePropertyError> errors,
    @Nonnull Node node) throws LoomException {


    OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");

    // Fields are matched by name against the filter-info keys, so with input fields {a, b, c} and
    // keys {b}, only b is picked. A key with no input field of that name is ignored.
    List<FieldType> dependentFields = inputTypes.getTypes().values().stream()
      .filter(fieldType -> filterFieldsInfo.keySet().contains(fieldType.name))
      .collect(Collectors.toList());

    // overrideType replaces the output entry of the same field while the lineage is kept, so
    // downstream nodes see this node as where the filtered field was introduced.
    for (FieldType ft : dependentFields) {
      outputTypes.overrideType(
        ft.toBuilderWithLineage().setEndpointIntroduced(endpoint).build());
    }

    // The error is only recorded and does not stop compilation, so the structure is still built
    // and returned.
    if (valueFilter == null || valueFilter.getValues() == null || valueFilter.getValues().size() == 0) {
      errors.add(new RequiredPropertyMissing(new TableauErrorCode(1315558473), "/valueFilter", node.getId()));
    }

    // A STRING-typed literal goes into the structure next to the null argument before it.
    LiteralExpType literalExpression = new LiteralExpType();
    literalExpression.setDatatype(DataTypeEncodingsEnum.STRING);
    literalExpression.setValue("");
    // The exclude flag is resolved in the given parameter scope, so a parameter-bound flag takes
    // that scope's value.
    return new ValueFilterCompiler.InternalStructure(node.getId(), valueFilter.getExclude().getValue(parameterScope),
      filterFieldsInfo, null, literalExpression, this);
  }
}
