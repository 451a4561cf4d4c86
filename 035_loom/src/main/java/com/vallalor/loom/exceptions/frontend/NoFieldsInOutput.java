/*
 * Error with only a status info, forwarded to LangUserException with no extra arguments or stored
 * state.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NoFieldsInOutput extends LangUserException {

  public NoFieldsInOutput(@Nonnull final ServerStatusInfo serverStatusInfo) {
    super(serverStatusInfo);
  }
}
