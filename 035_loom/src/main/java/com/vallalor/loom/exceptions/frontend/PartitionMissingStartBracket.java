/*
 * PARTITION expression error that passes the opening brace "{" as a third argument to
 * ExpressionPropertyError, in the same way as the ORDERBY start-bracket error.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PartitionMissingStartBracket extends ExpressionPropertyError {
  public PartitionMissingStartBracket(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo, "{");
  }
}
