/*
 * Reports invalid credentials for an input data source. The server name becomes the third message
 * parameter, after the connection id and name, and is also stored for getServerName.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when the credentials supplied for an input data source are invalid.
 *
 */
public class InvalidInputCredentialsException extends FlowOrchestrationConnectionException {
    private final String serverName;

    public InvalidInputCredentialsException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String connectionName, String serverName) {
        super(serverStatusInfo, connectionId, connectionName, serverName);
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }
}
