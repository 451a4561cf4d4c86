/*
 * Expression error that forwards only an error code and expression source info to
 * ExpressionPropertyError, adding no extra arguments and no fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class DateLiteralFormatNotSupported extends ExpressionPropertyError {

  public DateLiteralFormatNotSupported(
      @Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expr) {
    super(errorCode, expr);
  }
}
