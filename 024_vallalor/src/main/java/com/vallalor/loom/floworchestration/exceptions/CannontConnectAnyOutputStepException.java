package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception reported when flow has no output steps that we can connect to.
 *
 */
public class CannontConnectAnyOutputStepException extends FlowOrchestrationException {
    /**
     * Passes no message parameters; the status info alone describes this failure.
     */
    public CannontConnectAnyOutputStepException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo);
    }
}
