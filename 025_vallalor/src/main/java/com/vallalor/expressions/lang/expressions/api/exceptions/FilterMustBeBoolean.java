/*
 * Reports a filter expression whose type is not boolean, passing the expression text and then its
 * type as parameters.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class FilterMustBeBoolean extends ExpressionPropertyError {
  
  public FilterMustBeBoolean(ExpressionSourceInfo expressionSourceInfo, String expression, String type) {
    super(expressionSourceInfo, expression, type);
  }
  
}
