/*
 * Bundles the type provider, expression type and error list that a compile call needs;
 * ExpressionCompiler reads them through package-private fields.
 */
package com.vallalor.expressions.lang.expressions;

import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionPropertyError;

import java.util.List;

public class ExpressionContext {
  final EnvironmentTypeProvider typeProvider;
  final ExpressionType expressionType;
  /**
   * Shared with the caller, who sees the syntax and semantic errors the compiler appends here.
   */
  final List<ExpressionPropertyError> errors;

  public ExpressionContext(EnvironmentTypeProvider typeProvider, ExpressionType expressionType,
      List<ExpressionPropertyError> errors) {
    this.typeProvider = typeProvider;
    this.expressionType = expressionType;
    this.errors = errors;
  }

}
