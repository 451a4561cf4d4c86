/*
 * Output-node property error that passes true as NodePropertyError's flag, the same value the
 * table-name errors use, along with the property name.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class OutputNodeInvalidFileType extends NodePropertyError {
  public OutputNodeInvalidFileType(
      @Nonnull TableauErrorCode errorCode,
      String property) {
    super(errorCode, true, property);
  }
}
