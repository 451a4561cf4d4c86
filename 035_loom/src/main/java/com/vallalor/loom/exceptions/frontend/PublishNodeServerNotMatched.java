/*
 * Exception for a node property error tied to a server host; the error code, node id and host go
 * to the superclass constructor in that order.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class PublishNodeServerNotMatched extends NodePropertyError {
  /**
   * Keeps the host passed to the constructor so handlers can read it directly, not only through
   * the superclass.
   */
  public final String serverHost;

  public PublishNodeServerNotMatched(@Nonnull TableauErrorCode errorCode, String nodeId, String serverHost) {
    super(errorCode, nodeId, serverHost);
    this.serverHost = serverHost;
  }
}
