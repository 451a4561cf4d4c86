/*
 * Publish-node property error with the same two-argument construction as the project-name error:
 * an error code and a property name only.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PublishNodeNotSignedIn extends NodePropertyError {
  public PublishNodeNotSignedIn(
      @Nonnull TableauErrorCode errorCode,
      String property) {
    super(errorCode, property);
  }
}
