/*
 * Reports a failed connection to an input data source. The connection id and name are held by
 * FlowOrchestrationConnectionException, while the server name and error summary are kept here for
 * the getters.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when the Orchestrator fails to connect to an input data source.
 *
 */
public class ConnectInputDataSourceFailureException extends FlowOrchestrationConnectionException {
    private final String serverName;
    private final String errorSummary;

    public ConnectInputDataSourceFailureException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String connectionName, String serverName, String errorSummary) {
        // Only errorSummary is added as a message parameter, so the parameters become
        // connectionId, connectionName, errorSummary; serverName reaches callers only through
        // getServerName.
        super(serverStatusInfo, connectionId, connectionName, errorSummary);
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
