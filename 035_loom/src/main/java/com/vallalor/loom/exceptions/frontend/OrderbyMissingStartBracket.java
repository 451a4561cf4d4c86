/*
 * ORDERBY expression error that adds the opening brace "{" as a third argument to
 * ExpressionPropertyError; its closing-brace counterpart passes "}" the same way.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class OrderbyMissingStartBracket extends ExpressionPropertyError {
  public OrderbyMissingStartBracket(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo, "{");
  }
}
