/*
 * Language user exception that forwards a server status and an error string unchanged to
 * LangUserException, holding no state.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CannotSetupExecutionClass extends LangUserException {

  public CannotSetupExecutionClass(@Nonnull final ServerStatusInfo status, final String error) {
    super(status, error);
  }
}
