/*
 * PARTITION expression error that passes a full sample expression as a third argument to
 * ExpressionPropertyError. The sample partitions by [Category], then orders by [Quantity] with
 * RANK().
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PartitionMissingOrderby extends ExpressionPropertyError {
  public PartitionMissingOrderby(
      @Nonnull final TableauErrorCode errorCode,
      ExpressionSourceInfo expressionSourceInfo) {
    super(errorCode, expressionSourceInfo, "{ PARTITION [Category] : ORDERBY [Quantity]: RANK() }");
  }
}
