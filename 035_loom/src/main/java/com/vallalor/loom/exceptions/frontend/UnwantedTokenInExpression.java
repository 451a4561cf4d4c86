/*
 * Expression property error for an unwanted token in an expression. It only passes the error code
 * and the expression source info to the superclass.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class UnwantedTokenInExpression extends ExpressionPropertyError {
  public UnwantedTokenInExpression(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expressionType) {
    super(errorCode, expressionType);
  }
}
