/*
 * Error for a node whose inputs have no fields. It reads the node's name for LangUserException, so
 * node must not be null.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NoFieldsInInputs extends LangUserException {
  public NoFieldsInInputs(@Nonnull final ServerStatusInfo serverStatusInfo, final Node node) {
    super(serverStatusInfo, node.getName());
  }
}
