/*
 * Reports a failed predicate in an expression rule, passing the rule name and then the predicate
 * text as message parameters.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

public class FailedPredicateInExpression extends ExpressionPropertyError {
  
  public FailedPredicateInExpression(ExpressionSourceInfo expressionSourceInfo, String ruleName, String predicate) {
    super(expressionSourceInfo, ruleName, predicate);
  }
  
}
