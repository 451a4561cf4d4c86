/*
 * Error that carries only a status info, passed unchanged to LangUserException; the class adds no
 * fields, arguments or behavior of its own.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class MissingScriptFilePath extends LangUserException {

  public MissingScriptFilePath(@Nonnull final ServerStatusInfo serverStatusInfo) {
    super(serverStatusInfo);
  }
}
