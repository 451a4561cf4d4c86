/*
 * Reports a date literal that ends before it is complete, with the source info as its context.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class DateLiteralIncomplete extends ExpressionPropertyError {
  
  public DateLiteralIncomplete(ExpressionSourceInfo expressionSourceInfo) {
    super(expressionSourceInfo);
  }
  
}
