/*
 * Expression error that forwards just an error code and expression source info to
 * ExpressionPropertyError; it defines no fields or extra arguments.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class CaseStatementMissingWhen extends ExpressionPropertyError {

  public CaseStatementMissingWhen(
      @Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expr) {
    super(errorCode, expr);
  }
}
