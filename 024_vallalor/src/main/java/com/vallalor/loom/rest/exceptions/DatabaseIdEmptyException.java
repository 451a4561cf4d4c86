/*
 * User-level error for an empty database id. It takes the caller's status info and names
 * loomRestResourceBundle for its message, with no substitution values.
 */
package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception thrown when the databaseId is empty.
 */
public class DatabaseIdEmptyException extends LoomUserException {
  public DatabaseIdEmptyException(@Nonnull ServerStatusInfo serverStatusInfo) {
    super(serverStatusInfo,  "loomRestResourceBundle");
  }
}
