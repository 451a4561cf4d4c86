package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when an input file connection is using a file path that is not on the server file paths allow list.
 *
 */
public class UnapprovedInputFilePathException extends FlowOrchestrationConnectionException {
    /**
     * Only the connection id and name are reported; the rejected path itself is not a parameter.
     */
    public UnapprovedInputFilePathException(@Nonnull ServerStatusInfo serverStatusInfo, String connectionId,
            String connectionName) {
        super(serverStatusInfo, connectionId, connectionName);
    }
}
