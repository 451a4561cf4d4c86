/*
 * PARTITION expression error that forwards only the error code and expression source info. No
 * brace or sample expression is appended, as with its ORDERBY colon counterpart.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PartitionMissingColon extends ExpressionPropertyError {
  public PartitionMissingColon(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo);
  }
}
