/*
 * User-level error for an empty search type. It takes the caller's status info and names
 * loomRestResourceBundle for its message, with no substitution values.
 */
package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception thrown when the search type is empty.
 */
public class EmptySearchTypeException extends LoomUserException {
  public EmptySearchTypeException(@Nonnull ServerStatusInfo serverStatusInfo) {
    super(serverStatusInfo,  "loomRestResourceBundle");
  }
}
