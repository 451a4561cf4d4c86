/*
 * Reports an if statement missing an elseif keyword, with the source info as its only context.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class IfStatementMissingElseIf extends ExpressionPropertyError {
  
  public IfStatementMissingElseIf(ExpressionSourceInfo expressionSourceInfo) {
    super(expressionSourceInfo);
  }
  
}
