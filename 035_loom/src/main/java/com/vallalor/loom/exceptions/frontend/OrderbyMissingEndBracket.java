/*
 * ORDERBY expression error that adds the closing brace "}" as a third argument to
 * ExpressionPropertyError, after the error code and expression source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class OrderbyMissingEndBracket extends ExpressionPropertyError {
  public OrderbyMissingEndBracket(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo, "}");
  }
}
