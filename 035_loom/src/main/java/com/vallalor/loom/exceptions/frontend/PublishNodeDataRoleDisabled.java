/*
 * Publish-node property error built from an error code and a property name, using
 * NodePropertyError's two-argument form with no flag or extra parameters.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PublishNodeDataRoleDisabled extends NodePropertyError {
  public PublishNodeDataRoleDisabled(
      @Nonnull TableauErrorCode errorCode,
      String property) {
    super(errorCode, property);
  }
}
