/*
 * Publish-node property error that, unlike its siblings, accepts any number of extra parameters
 * and passes them after the property to NodePropertyError.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PublishNodeNoDatasourceName extends NodePropertyError {

  public PublishNodeNoDatasourceName(@Nonnull TableauErrorCode errorCode, String property, Object... params) {
    super(errorCode, property, params);
  }
}
