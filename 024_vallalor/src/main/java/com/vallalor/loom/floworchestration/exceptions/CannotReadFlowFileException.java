package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception reported when the exception occurs reading flow file.
 *
 */
public class CannotReadFlowFileException extends FlowOrchestrationException {
    /**
     * The read failure is kept as the cause; no message parameters are passed.
     */
    public CannotReadFlowFileException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable e) {
        super(serverStatusInfo, e);
    }
}
