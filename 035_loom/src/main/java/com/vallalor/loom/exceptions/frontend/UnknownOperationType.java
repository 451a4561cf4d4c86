/*
 * Fatal user exception for a node whose operation type is not recognised. It passes node details
 * to the superclass and keeps the node.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.exceptions.LangFatalUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class UnknownOperationType extends LangFatalUserException {
  public final Node node;

  public UnknownOperationType(@Nonnull ServerStatusInfo serverStatusInfo, Node node) {
    // Passes the node's name, id and runtime class simple name, so node must not be null.
    super(serverStatusInfo, node.getName(), node.getId(), node.getClass().getSimpleName());
    this.node = node;
  }
}
