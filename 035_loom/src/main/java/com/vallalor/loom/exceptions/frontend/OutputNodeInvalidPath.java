/*
 * Output-node property error that passes false as NodePropertyError's flag; the file-type and
 * table-name errors pass true there.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class OutputNodeInvalidPath extends NodePropertyError {
  public OutputNodeInvalidPath(
      @Nonnull TableauErrorCode errorCode,
      String property) {
    super(errorCode, false, property);
  }
}
