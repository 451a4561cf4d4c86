package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when the connection information for an input data source is missing when the Orchestrator attempts to
 * connect to the server.
 *
 */
public class ConnectionInfoMissingException extends FlowOrchestrationConnectionException {
    /**
     * Only the connection id and name become message parameters; no server or summary detail is
     * carried.
     */
    public ConnectionInfoMissingException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String connectionName) {
        super(serverStatusInfo, connectionId, connectionName);
    }
}
