/*
 * Reports a failed connection to the remote server. It keeps the server name and error summary
 * beside the connection id and name that FlowOrchestrationConnectionException stores.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when the Orchestrator fails to connect to the remote server.
 *
 */
public class ConnectToRemoteServerFailureException extends FlowOrchestrationConnectionException {
    private final String serverName;
    private final String errorSummary;

    public ConnectToRemoteServerFailureException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String connectionName, String serverName, String errorSummary) {
        // After the superclass puts the id and name in front, the message parameters run
        // connectionId, connectionName, serverName, errorSummary; both of the last two are also
        // stored for their getters.
        super(serverStatusInfo, connectionId, connectionName, serverName, errorSummary);
        this.serverName = serverName;
        this.errorSummary = errorSummary;
    }

    public String getServerName() {
        return serverName;
    }

    public String getErrorSummary() {
        return errorSummary;
    }
}
