/*
 * PARTITION expression error that passes the closing brace "}" as a third argument to
 * ExpressionPropertyError, after the error code and expression source info.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PartitionMissingEndBracket extends ExpressionPropertyError {
  public PartitionMissingEndBracket(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo, "}");
  }
}
