/*
 * Expression error that passes an error code and expression source info to
 * ExpressionPropertyError, with a fixed sample expression using ORDERBY and RANK() as the third
 * argument.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class AnalyticFunctionRequiresOrderBy extends ExpressionPropertyError {

  public AnalyticFunctionRequiresOrderBy(@Nonnull final TableauErrorCode errorCode,
      final ExpressionSourceInfo expr) {
    super(errorCode, expr, "{ ORDERBY [Row ID] DESC: RANK() }");
  }
}
