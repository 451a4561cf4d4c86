/*
 * Turns a value filter's field-to-values map into one filter expression string, then compiles that
 * string into the internal structure used by the filter pipeline. Subclasses supply
 * generateExpression, which can build its result through generateExpressionHelper; the helper
 * calls generateColumnExpression once per field. In createInternalStructure, the input fields the
 * compiled expression depends on are re-registered in the output type environment as introduced at
 * this node's "Default" endpoint. beCompile adds no entity to the logical model.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionBuilder;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionComparators;
import com.vallalor.loom.lang.expressionBuilders.FilterExpressionHelper;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class CalcsBasedValueFilterCompilerImplBase extends ValueFilterCompilerImpl {
  public CalcsBasedValueFilterCompilerImplBase(ExpressionCompiler fedExprCompiler) {
    super(fedExprCompiler);
  }

  public abstract String generateExpression(ParameterScope parameterScope, ValueFilter valueFilter)
    throws MaestroDocumentException;

  /**
   * Builds one field's clause as equality comparisons joined by OR. With an empty value list it
   * returns the literal "True" when including and "False" when excluding. A null entry in the list
   * is compared as a null value and also marks the set as containing nulls.
   */
  private String generateColumnExpression(
    ParameterScope parameterScope,
    String columnName,
    List<StringParameter> values,
    boolean exclude
  ) throws MaestroDocumentException {
    if (values.isEmpty()) {
      return (exclude) ? "False" : "True";
    }

    boolean containNulls = false;
    FilterExpressionBuilder expressionBuilder = new FilterExpressionBuilder();
    for (StringParameter value : values) {
      if (value == null) {
        containNulls = true;
      }

      // The separator is requested before every comparison; per its name, the builder writes it
      // only once a comparison precedes it, so the first value gets no leading OR.
      expressionBuilder.addIfAnythingWritten("OR");

      final String strValue = value != null ? value.getValue(parameterScope) : null;
      expressionBuilder.addFieldValueComparison(
        columnName,
        FilterExpressionComparators.equals,
        strValue
      );
    }

    final String expression = expressionBuilder.toString();
    if (exclude && !containNulls) {
      // if excluding, we add a null check if there are no nulls in the set, so that null values
      // are not dropped by the surrounding NOT(...)
      return FilterExpressionHelper.generateExpressionForExcludeNonNull(expression, columnName);
    }

    return expression;
  }

  /**
   * Resolves each key to a field name and joins the per-field clauses with AND, so a row must
   * match every field. When excluding, the whole conjunction is wrapped in NOT. For example,
   * excluding with one field whose list is empty gives NOT (False), which filters nothing out.
   */
  protected String generateExpressionHelper(
    ParameterScope parameterScope,
    Map<StringParameter, List<StringParameter>> values,
    boolean exclude
  ) throws MaestroDocumentException {
    final FilterExpressionBuilder fullExpressionBuilder = new FilterExpressionBuilder();

    for (Map.Entry<StringParameter, List<StringParameter>> entry : values.entrySet()) {
      // Map keys are parameters and not plain names; they are resolved against the scope here.
      final String fieldName = entry.getKey().getValue(parameterScope);

      final List<StringParameter> fieldValues = entry.getValue();
      final String columnExpression = generateColumnExpression(
        parameterScope,
        fieldName,
        fieldValues,
        exclude
      );

      fullExpressionBuilder.addIfAnythingWritten("AND");
      fullExpressionBuilder.addStatement(columnExpression);
    }

    final String fullExpression = fullExpressionBuilder.toString();

    if (!exclude) {
      return fullExpression;
    }

    return "NOT (" + fullExpression + ")";
  }

  /**
   * Compiles the filter expression and passes the exclude flag, resolved in the given scope, into
   * the returned structure. Compile problems are added to the errors list by the compiler
   * utilities.
   */
  public ValueFilterCompiler.InternalStructure createInternalStructure(
    String expression,
    Map<String, ValueFilterCompilerUtils.FilterFieldInfo> filterFieldsInfo,
    ValueFilter filter,
    ParameterScope parameterScope,
    EnvironmentTypeProvider typeProvider,
    TypeEnvironment inputTypeEnv,
    TypeEnvironment outputTypeEnv,
    List<NodePropertyError> errors,
    Node node
  ) throws LoomException {
    CompiledExpression compiledColumnExpression;
    final OutputEndpoint endpoint = OutputEndpoint.of(node.getId(), "Default");

    try {
      compiledColumnExpression =
        CompilerUtilities.compileFilterExpression(fedExprCompiler, expression, typeProvider, errors, endpoint);
    } catch (ExpressionError e) {
      // on an expression error we still need a valid compiledColumnExpression, so we fall back to
      // a constant "false" expression
      compiledColumnExpression =
        CompilerUtilities.compileFilterExpression(fedExprCompiler, "false", typeProvider, errors, endpoint);
    }

    // Mark the fields the expression depends on as introduced at this node's endpoint.
    final CompiledExpression finalCompiledExpression = compiledColumnExpression;
    final List<FieldType> dependentFields = inputTypeEnv
      .getTypes()
      .values()
      .stream()
      .filter(fieldType -> finalCompiledExpression.getFieldDependencies().contains(fieldType.name))
      .collect(Collectors.toList());

    for (final FieldType ft : dependentFields) {
      // toBuilderWithLineage keeps each field's existing lineage while moving its introducing
      // endpoint to this node.
      outputTypeEnv.overrideType(ft.toBuilderWithLineage().setEndpointIntroduced(endpoint).build());
    }

    return new ValueFilterCompiler.InternalStructure(
      node.getId(),
      filter.getExclude().getValue(parameterScope),
      filterFieldsInfo,
      expression,
      finalCompiledExpression,
      this
    );
  }

  @Override
  public LogicalModel beCompile(
    Entity parent,
    FilterCompiler.InternalStructure internalStructure
  ) throws LoomException {
    // No entity is created here; returning null leaves the supplied entity to be transformed instead.
    return null;
  }
}
