/*
 * Reports a case statement with no closing end, carrying only the expression's source info as
 * context.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class CaseStatementMissingEnd extends ExpressionPropertyError {
  
  public CaseStatementMissingEnd(ExpressionSourceInfo expressionSourceInfo) {
    super(expressionSourceInfo);
  }
  
}
