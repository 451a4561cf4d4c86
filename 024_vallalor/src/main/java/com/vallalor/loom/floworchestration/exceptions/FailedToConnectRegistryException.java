/*
 * Reports a failure to connect to the registry; the constructor passes only the status info and no
 * message parameters.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * When Loom fails to connect to Registry.
 *
 */
public class FailedToConnectRegistryException extends FlowOrchestrationException {
    public FailedToConnectRegistryException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo);
    }
}
