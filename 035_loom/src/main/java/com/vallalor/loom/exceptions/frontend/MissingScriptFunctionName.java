/*
 * Forwards just the status info to LangUserException and keeps no fields, so no extra message
 * arguments are supplied.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class MissingScriptFunctionName extends LangUserException {
  public MissingScriptFunctionName(@Nonnull final ServerStatusInfo serverStatusInfo) {
    super(serverStatusInfo);
  }
}
