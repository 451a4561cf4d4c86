package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when the server does not have a required driver installed for connection to the input data source.
 *
 */
public class MissingInputDriverException extends FlowOrchestrationConnectionException {
    private final String serverName;

    /**
     * Message parameters are connection id, connection name and server name; the server name is
     * also stored for direct access.
     */
    public MissingInputDriverException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String connectionName, String serverName) {
        super(serverStatusInfo, connectionId, connectionName, serverName);
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }
}
