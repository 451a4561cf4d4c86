/*
 * Reports that a file could not be retrieved from the registry; sosDataId is the only message
 * parameter and is not kept in a field.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FailedToRetrieveFileFromRegistryException extends FlowOrchestrationException {
    public FailedToRetrieveFileFromRegistryException(@Nonnull ServerStatusInfo serverStatusInfo, String sosDataId) {
        super(serverStatusInfo, sosDataId);
    }
}
