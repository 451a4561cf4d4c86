/*
 * Expression error that forwards an error code and expression source info to
 * ExpressionPropertyError, adding no further arguments and no fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class CaseStatementMissingThen extends ExpressionPropertyError {

  public CaseStatementMissingThen(
      @Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expr) {
    super(errorCode, expr);
  }
}
