/*
 * Reports a function call missing its closing parenthesis, with the source info as its only
 * context.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class FunctionCallMissingCloseParen extends ExpressionPropertyError {
  
  public FunctionCallMissingCloseParen(ExpressionSourceInfo expressionSourceInfo) {
    super(expressionSourceInfo);
  }
  
}
