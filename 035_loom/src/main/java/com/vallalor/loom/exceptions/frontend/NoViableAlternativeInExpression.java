/*
 * Expression-property error that forwards only its error code and expression source info to
 * ExpressionPropertyError, adding no expected brace or sample expression, unlike the bracket and
 * missing-function errors.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class NoViableAlternativeInExpression extends ExpressionPropertyError {

  public NoViableAlternativeInExpression(@Nonnull final TableauErrorCode errorCode, ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo);
  }
}
