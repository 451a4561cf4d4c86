/*
 * Expression error that passes just an error code and expression source info to
 * ExpressionPropertyError; it adds no arguments or fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class CaseStatementMissingEnd extends ExpressionPropertyError {

  public CaseStatementMissingEnd(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expr) {
    super(errorCode, expr);
  }
}
