/*
 * Signals that a flow node cannot run because its connection uses Windows authentication, and
 * carries the node id, node name and connection id.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception reported when a flow cannot run because a connection uses Windows authentication.
 *
 */
public class CannotRunFlowWithWindowsAuthException extends FlowOrchestrationNodeException {

    private final String connectionId;

    public String getConnectionId() {
        return connectionId;
    }

    public CannotRunFlowWithWindowsAuthException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String nodeId, String nodeName) {
        // The argument order differs from the constructor's: connectionId comes first there, but
        // here it is passed after nodeId and nodeName as an extra argument.
        super(serverStatusInfo, nodeId, nodeName, connectionId);
        this.connectionId = connectionId;
    }
}
