/*
 * Publish-node property error that forwards only an error code and a property name to
 * NodePropertyError; nothing is stored on the instance.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PublishNodeNoDataRoleName extends NodePropertyError {

  public PublishNodeNoDataRoleName(@Nonnull TableauErrorCode errorCode, String property) {
    super(errorCode, property);
  }
}
