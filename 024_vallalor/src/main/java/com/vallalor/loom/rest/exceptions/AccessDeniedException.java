package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating that an operation requested by a client was denied due to insufficient
 * privileges.
 */
public class AccessDeniedException extends LoomException {
  public AccessDeniedException(@Nonnull ServerStatusInfo serverStatusInfo, String message) {
    // Every message gets the "Access Denied: " prefix, so a null message becomes "Access Denied:
    // null".
    super(serverStatusInfo, "Access Denied: " + message);
  }
}
