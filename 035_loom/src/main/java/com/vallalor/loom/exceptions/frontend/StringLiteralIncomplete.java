/*
 * Expression property error for an incomplete string literal. It adds no state and passes the
 * error code and source info straight to the superclass.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class StringLiteralIncomplete extends ExpressionPropertyError {
  public StringLiteralIncomplete(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo info) {
    super(errorCode, info);
  }
}
