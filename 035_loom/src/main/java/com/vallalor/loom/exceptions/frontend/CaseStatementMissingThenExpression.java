/*
 * Expression error that hands only an error code and expression source info to
 * ExpressionPropertyError, with no extra arguments and no state of its own.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class CaseStatementMissingThenExpression extends ExpressionPropertyError {

  public CaseStatementMissingThenExpression(
      @Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expr) {
    super(errorCode, expr);
  }
}
