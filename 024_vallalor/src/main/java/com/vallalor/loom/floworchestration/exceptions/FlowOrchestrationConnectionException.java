package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Parent class of exceptions thrown from the Orchestrator that have to do only with connection issues. This class
 * saves off information about the connection for logging/displaying later to the end user.
 *
 */
public class FlowOrchestrationConnectionException extends FlowOrchestrationException {
    private final String connectionId;
    private final String connectionName;

    /**
     * Connection id and name are always the first two message parameters, so any subclass
     * parameters start at index 2.
     */
    public FlowOrchestrationConnectionException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String connectionName, Object... params) {
        super(serverStatusInfo, consolidateParams(connectionId, connectionName, params));
        this.connectionId = connectionId;
        this.connectionName = connectionName;
    }

    /**
     * Example: id "c1", name "Sales", params ["srv", "err"] gives ["c1", "Sales", "srv", "err"];
     * empty params give a two-element array.
     */
    private static Object[] consolidateParams(String connectionId, String connectionName, Object[] params) {
        Object[] consolidatedParams = new Object[params.length + 2];
        consolidatedParams[0] = connectionId;
        consolidatedParams[1] = connectionName;
        for (int i = 0; i < params.length; i++) {
            consolidatedParams[2 + i] = params[i];
        }
        return consolidatedParams;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }
}
