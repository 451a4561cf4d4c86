package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class WriteOptionNotSpecified extends NodePropertyError {
  /** WriteOptionNotSpecified thrown when the Write option `to hyper file` or `to sql db` is not specified. */
  public WriteOptionNotSpecified(@Nonnull TableauErrorCode errorCode, String nodeId) {
    // Passes true as the flag, where WriteToTdeIsDeprecating passes false. nodeId is the only
    // message argument.
    super(errorCode, true, nodeId);
  }
}
