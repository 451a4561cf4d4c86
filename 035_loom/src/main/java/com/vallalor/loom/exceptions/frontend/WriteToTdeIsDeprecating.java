package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class WriteToTdeIsDeprecating extends NodePropertyError {
  /** WriteToTdeIsDeprecating thrown when the Write option `to tableau extract file` is specified. */
  public WriteToTdeIsDeprecating(@Nonnull TableauErrorCode errorCode, String nodeId) {
    // Passes false as the flag, unlike WriteOptionNotSpecified. nodeId is the only further
    // argument.
    super(errorCode, false, nodeId);
  }
}
