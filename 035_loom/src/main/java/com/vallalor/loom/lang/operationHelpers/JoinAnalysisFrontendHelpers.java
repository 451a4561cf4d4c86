/*
 * Compiles the frontend side of join analysis: two per-side row-count fields using "SUM(1)", and
 * one join-type identifier field over the output environment. Each field is registered as an INT
 * type in the environment it was compiled against, even when compilation fails. Compile errors are
 * appended to the caller's error list, and the compiled expression is then null. The resulting
 * CompiledGeneratedField values feed JoinAnalysisBackendHelpers. cleanUpTypeEnvironments later
 * removes the generated names from the input and output environments.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.exceptions.frontend.NodePropertyWrapper;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeNamespace;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JoinAnalysisFrontendHelpers {
  /**
   * Compiles "SUM(1)" against the "Left" type environment, under property path "/leftRowCount",
   * and registers the field name there as INT. The returned holder carries the name, the
   * expression text and the compiled result, which may be null.
   */
  public static CompiledGeneratedField addLeftAnalysisField(
      String leftTableAnalysisFieldName,
      ExpressionCompiler fedExprCompiler,
      TypeNamespace inputNamespace,
      OutputEndpoint endpoint,
      List<NodePropertyError> errors
  ) {
    CompiledExpression leftAnalysisFieldCompiledExpression = addFeExpressionField(
        leftTableAnalysisFieldName,
        "SUM(1)",
        "/leftRowCount",
        fedExprCompiler,
        inputNamespace.get("Left"),
        endpoint,
        errors);
    return new CompiledGeneratedField(leftTableAnalysisFieldName, "SUM(1)", leftAnalysisFieldCompiledExpression);
  }

  /**
   * Mirrors addLeftAnalysisField for the "Right" environment, using property path
   * "/rightRowCount".
   */
  public static CompiledGeneratedField addRightAnalysisField(
      String rightTableAnalysisFieldName,
      ExpressionCompiler fedExprCompiler,
      TypeNamespace inputNamespace,
      OutputEndpoint endpoint,
      List<NodePropertyError> errors
  ) {
    CompiledExpression rightAnalysisFieldCompiledExpression =
        addFeExpressionField(
            rightTableAnalysisFieldName,
            "SUM(1)",
            "/rightRowCount",
            fedExprCompiler,
            inputNamespace.get("Right"),
            endpoint,
            errors);
    return new CompiledGeneratedField(rightTableAnalysisFieldName, "SUM(1)", rightAnalysisFieldCompiledExpression);
  }

  /**
   * The input environments drop only the exact generated names. In the output environment, every
   * name starting with a row-count name is removed. For a row-count name "rc", that takes out
   * "rc", "rc2" and also an unrelated "rcTotal". The join-type field is removed by exact name
   * only.
   */
  public static void cleanUpTypeEnvironments(
      String leftTableAnalysisFieldName,
      String rightTableAnalysisFieldName,
      String joinAnalysisFieldName,
      TypeNamespace inputNamespace,
      TypeEnvironment outputTypeEnvironment
  ) {
    // the input type environments:
    inputNamespace.get("Left").removeTypeAndMarkNotPresent(leftTableAnalysisFieldName);
    inputNamespace.get("Right").removeTypeAndMarkNotPresent(rightTableAnalysisFieldName);

    // the output type environment:
    scrubOutFieldNameAndAllDuplicates(outputTypeEnvironment, leftTableAnalysisFieldName);
    scrubOutFieldNameAndAllDuplicates(outputTypeEnvironment, rightTableAnalysisFieldName);
    outputTypeEnvironment.removeTypeAndMarkNotPresent(joinAnalysisFieldName);
  }

  /**
   * Immutable result of a frontend compile. compiledExpr is null when compileExpression caught an
   * error for this field.
   */
  public static class CompiledGeneratedField {
    public final String columnName;
    public final String exprStr;
    public final CompiledExpression compiledExpr;
    public CompiledGeneratedField(String columnName, String exprStr, CompiledExpression compiledExpr) {
      this.columnName = columnName;
      this.exprStr = exprStr;
      this.compiledExpr = compiledExpr;
    }
  }
  public static CompiledGeneratedField addJoinAnalysisField(
      String joinAnalysisFieldName,
      String leftTableAnalysisFieldName,
      String rightTableAnalysisFieldName,
      ParameterScope parameterScope,
      ExpressionCompiler fedExprCompiler,
      TypeEnvironment outputTypeEnvironment,
      OutputEndpoint endpoint,
      List<NodePropertyError> errors
  ) {
    // Encodes how each output row relates to the two inputs. If the left count is null the value
    // is 0. If the left count is present and the right count is null, it is 2. If both are
    // present, it is 1. The left field is tested first, so a row where both counts are null gets
    // 0.
    String joinAnalysisFieldExpression = String.format("if ISNULL([%1$s]) THEN\n" +
        "  0\n" +
        "ELSEIF ISNULL([%2$s]) THEN\n" +
        "  2\n" +
        "ELSE\n" +
        "  1\n" +
        "END", leftTableAnalysisFieldName, rightTableAnalysisFieldName);
    CompiledExpression joinAnalysisFieldCompiledExpression = addFeExpressionField(
        joinAnalysisFieldName,
        joinAnalysisFieldExpression,
        "/joinTypeIdentifier",
        fedExprCompiler,
        outputTypeEnvironment,
        endpoint,
        errors);
    return new CompiledGeneratedField(
        joinAnalysisFieldName, joinAnalysisFieldExpression, joinAnalysisFieldCompiledExpression);
  }

  /**
   * The expression is compiled before the INT type is added, so it is checked against the
   * environment without its own field name. The type is added whether or not compilation
   * succeeded, so later references to the name still resolve.
   */
  private static CompiledExpression addFeExpressionField(
      String fieldName,
      String expression,
      String propertyName,
      ExpressionCompiler fedExprCompiler,
      TypeEnvironment typeEnvironment,
      OutputEndpoint endpoint,
      List<NodePropertyError> errors
  ) {
    CompiledExpression compiledFieldExpression =
        compileExpression(expression, propertyName, fedExprCompiler, typeEnvironment, endpoint, errors);
    FieldType expressionType = new FieldType(fieldName, TypeRestrictions.INT, null, endpoint);
    typeEnvironment.addNewType(expressionType);
    return compiledFieldExpression;
  }

  /**
   * The NodeProperty ties any error to this node and property path. Only LangUserException is
   * caught: it is wrapped, appended to errors, and turned into a null return. Any other exception
   * propagates to the caller.
   */
  private static CompiledExpression compileExpression(
      String expression,
      String propertyName,
      ExpressionCompiler fedExprCompiler,
      TypeEnvironment outputTypeEnvironment,
      OutputEndpoint endpoint,
      List<NodePropertyError> errors
  ) {
    EnvironmentTypeProvider provider = new ClosedOperationTypeProvider(endpoint, outputTypeEnvironment);
    NodeProperty nodeProperty = new NodeProperty(endpoint.nodeId, propertyName);
    try {
      return fedExprCompiler.compileExpression(expression, nodeProperty, provider, ExpressionType.Any, errors);
    } catch (LangUserException error) {
      errors.add(NodePropertyWrapper.wrap(nodeProperty, error));
      return null;
    }
  }

  private static void scrubOutFieldNameAndAllDuplicates(TypeEnvironment typeEnv, String fieldNameToRemove) {
    // Matching names are collected first and removed afterwards, so that no removal happens while
    // getTypes() is being iterated.
    Set<String> fieldsToRemove = new HashSet<>();
    typeEnv
        .getTypes()
        .forEach((fieldName, type) -> {
          if (fieldName.startsWith(fieldNameToRemove)) {
            fieldsToRemove.add(fieldName);
          }
        });
    fieldsToRemove.forEach(nextFieldToRemove -> {
      typeEnv.removeTypeAndMarkNotPresent(nextFieldToRemove);
    });
  }


}
