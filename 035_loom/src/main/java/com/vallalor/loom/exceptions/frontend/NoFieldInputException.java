/*
 * Node-property error for a missing input field that keeps both the field name and the node id in
 * public final fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class NoFieldInputException extends NodePropertyError {
  public final String fieldName;
  public final String nodeId;

  /**
   * fieldName precedes property here but follows it in the super call; nodeId is stored only on
   * this instance.
   */
  public NoFieldInputException(@Nonnull TableauErrorCode errorCode, String fieldName, String property, String nodeId) {
    super(errorCode, property, fieldName);
    this.fieldName = fieldName;
    this.nodeId = nodeId;
  }
}
