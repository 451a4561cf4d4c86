/*
 * PARTITION expression error that gives ExpressionPropertyError only the error code and expression
 * source info, adding no expected brace or sample expression.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PartitionMissingPartitions extends ExpressionPropertyError {
  public PartitionMissingPartitions(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo);
  }
}
