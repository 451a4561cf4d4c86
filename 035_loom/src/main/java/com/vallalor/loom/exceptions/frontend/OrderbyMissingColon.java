/*
 * ORDERBY expression error that forwards only the error code and expression source info; unlike
 * its bracket and function siblings, it passes no extra argument.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class OrderbyMissingColon extends ExpressionPropertyError {
  public OrderbyMissingColon(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo);
  }
}
