/*
 * Error carrying just a status info, handed unchanged to LangUserException; no node, field or
 * condition details are stored.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NoJoinConditions extends LangUserException {
  public NoJoinConditions(@Nonnull final ServerStatusInfo serverStatusInfo) {
    super(serverStatusInfo);
  }
}
