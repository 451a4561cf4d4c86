/*
 * Node property error raised for a field whose type is spatial. The field name goes to the
 * superclass and is also kept privately.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class SpatialTypeFieldNotSupported extends NodePropertyError {
  private final String fieldName;

  /** SpatialTypeFieldNotSupported thrown when spatial field(s) are present in input flow. */
  public SpatialTypeFieldNotSupported(@Nonnull TableauErrorCode errorCode, String nodeId, String fieldName) {
    // Passes true as the superclass flag ahead of the node id and field name, the same arguments
    // the scripts variant passes.
    super(errorCode, true, nodeId, fieldName);
    this.fieldName = fieldName;
  }

  /**
   * Only way to read the field name, since the field is private.
   */
  public String getFieldName() {
    return fieldName;
  }
}
