package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception thrown when user requested an unsupported http method
 */
public class UnsupportedHTTPMethodException extends LoomUserException {

  /**
   * Carries the name of the HTTP method the client asked for, which goes to the message as its
   * substitution value.
   */
  public UnsupportedHTTPMethodException(@Nonnull ServerStatusInfo serverStatusInfo,
                                        String requestedHttpMethod) {
    super(serverStatusInfo, "loomRestResourceBundle", requestedHttpMethod);
  }
}
