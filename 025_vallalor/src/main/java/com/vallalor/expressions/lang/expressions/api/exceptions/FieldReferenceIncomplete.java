/*
 * Reports a field reference that stops before it is complete, carrying just the expression's
 * source info.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class FieldReferenceIncomplete extends ExpressionPropertyError {
  
  public FieldReferenceIncomplete(ExpressionSourceInfo expressionSourceInfo) {
    super(expressionSourceInfo);
  }
  
}
