/*
 * ORDERBY expression error that adds a complete sample expression, an ORDERBY on [Quantity]
 * followed by RANK(), as a third argument to ExpressionPropertyError.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class OrderbyMissingFunction extends ExpressionPropertyError {
  public OrderbyMissingFunction(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo, "{ ORDERBY [Quantity]: RANK() }");
  }
}
