/*
 * Error for a node where only some inputs carry fields. It keeps the node and both input lists,
 * and passes comma-joined forms of the lists to LangUserException.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.List;

import javax.annotation.Nonnull;

public class NotAllInputsHaveFields extends LangUserException {
  public final Node node;
  public final List<String> inputs;
  public final List<String> inputsProvided;

  public NotAllInputsHaveFields(@Nonnull final ServerStatusInfo serverStatusInfo, final Node node, final List<String> inputs, final List<String> inputsProvided) {
    // Lists are joined with no spaces, for example [a, b] becomes "a,b" and an empty list becomes
    // "", so neither list may be null.
    super(serverStatusInfo, node.getName(), String.join(",", inputs), String.join(",", inputsProvided));
    this.node = node;
    this.inputs = inputs;
    this.inputsProvided = inputsProvided;
  }
}
