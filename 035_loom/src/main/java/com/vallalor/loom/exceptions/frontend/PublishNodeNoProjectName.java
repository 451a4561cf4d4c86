/*
 * Publish-node property error that passes just the error code and property name to
 * NodePropertyError, with no flag, extra parameters or stored fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PublishNodeNoProjectName extends NodePropertyError {
  public PublishNodeNoProjectName(
      @Nonnull TableauErrorCode errorCode,
      String property) {
    super(errorCode, property);
  }
}
