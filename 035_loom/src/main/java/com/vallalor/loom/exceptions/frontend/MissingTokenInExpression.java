/*
 * Expression-property error that hands its error code and expression source info to
 * ExpressionPropertyError with no extra argument, unlike the bracket errors, which add the
 * expected brace.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class MissingTokenInExpression extends ExpressionPropertyError {

  public MissingTokenInExpression(@Nonnull final TableauErrorCode errorCode, ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo);
  }
}
