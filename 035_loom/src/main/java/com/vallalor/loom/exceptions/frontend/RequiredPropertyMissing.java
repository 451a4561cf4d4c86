/*
 * Node property error for a required property that is absent from a node.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class RequiredPropertyMissing extends NodePropertyError {
  public RequiredPropertyMissing(@Nonnull TableauErrorCode errorCode, String property, String nodeId) {
    // The property name is passed twice, before and after the node id, so it fills both of those
    // superclass argument positions.
    super(errorCode, property, nodeId, property);
  }
}
