/*
 * Output-node property error built from an error code and a property name. It passes true as
 * NodePropertyError's flag, like the file-type and write-table-name errors.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class OutputNodeDatabricksInvalidTableNameCharacters extends NodePropertyError {
  public OutputNodeDatabricksInvalidTableNameCharacters(
      @Nonnull TableauErrorCode errorCode,
      String property) {
    super(errorCode, true, property);
  }
}
