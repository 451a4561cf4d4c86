/*
 * Error naming a node that has no fields; the name is passed to LangUserException and also kept in
 * the public nodeName field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NoFieldsNode extends LangUserException {
  public final String nodeName;

  public NoFieldsNode(@Nonnull final ServerStatusInfo serverStatusInfo, final String nodeName) {
    super(serverStatusInfo, nodeName);
    this.nodeName = nodeName;
  }
}
