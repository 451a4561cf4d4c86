/*
 * Reports an elseif branch whose then part has no expression, carrying only the expression's
 * source info.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class IfStatementMissingElseIfThenExpression extends ExpressionPropertyError {

  public IfStatementMissingElseIfThenExpression(ExpressionSourceInfo expressionSourceInfo) {
    super(expressionSourceInfo);
  }
  
}
