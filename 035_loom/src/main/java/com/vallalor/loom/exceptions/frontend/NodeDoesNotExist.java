/*
 * Error for a reference to a node id that is absent. Both the referencing endpoint and the id go
 * to LangUserException and stay readable through public fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.fileformat.Endpoint;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NodeDoesNotExist extends LangUserException {
  public final Endpoint referencingEndpoint;
  public final String nodeId;

  public NodeDoesNotExist(@Nonnull ServerStatusInfo serverStatusInfo, Endpoint referencingEndpoint, String nodeId) {
    super(serverStatusInfo, referencingEndpoint, nodeId);
    this.referencingEndpoint = referencingEndpoint;
    this.nodeId = nodeId;
  }
}
