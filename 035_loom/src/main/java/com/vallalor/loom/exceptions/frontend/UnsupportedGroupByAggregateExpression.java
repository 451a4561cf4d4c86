/*
 * Node property error for an aggregate expression in a group-by that is not supported. Field and
 * function names are kept on the exception.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class UnsupportedGroupByAggregateExpression extends NodePropertyError {
  public final String fieldName;
  public final String function;

  public UnsupportedGroupByAggregateExpression(@Nonnull TableauErrorCode errorCode, String fieldName, String nodeId, String function) {
    // Only the error code and node id reach the superclass, so the field and function names are
    // available only through the public fields.
    super(errorCode, nodeId);
    this.fieldName = fieldName;
    this.function = function;
  }
}
