/*
 * Expression error that forwards an error code and expression source info to
 * ExpressionPropertyError, adding a fixed sample expression string as the third argument to the
 * superclass.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class AggregationFunctionNotSupported extends ExpressionPropertyError {

  public AggregationFunctionNotSupported(@Nonnull final TableauErrorCode errorCode, final ExpressionSourceInfo expr) {
    super(errorCode, expr, "{ FIXED [Category]: AVG([Quantity]) }");
  }
}
