/*
 * Node-property error for a field that was not found; the field name is forwarded to the
 * superclass and also kept in a public field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class NoFieldException extends NodePropertyError {
  public final String fieldName;

  /**
   * Argument order differs from the superclass call: fieldName comes before property here but
   * after it in super.
   */
  public NoFieldException(@Nonnull TableauErrorCode errorCode, String fieldName, String property, String nodeId) {
    super(errorCode, property, fieldName);
    this.fieldName = fieldName;
  }
}
