/*
 * Node-property error built from an error code and a property name. It passes true as
 * NodePropertyError's boolean flag, as the invalid-file-type error does, while the invalid-path
 * error passes false.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class MissingTableNameForWriteToDatabase extends NodePropertyError {
  public MissingTableNameForWriteToDatabase(
      @Nonnull TableauErrorCode errorCode,
      String property) {
    super(errorCode, true, property);
  }
}
