/*
 * Reports that the flow model failed to compile. The message given to either constructor replaces
 * whatever LoomUserException would build, because getMessage returns the stored field, which is
 * null if null was passed.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Exception reported when compiling the flow model fails.
 *
 */
public class FlowModelCompileException extends FlowOrchestrationException {
    private final String message;

    public FlowModelCompileException(@Nonnull ServerStatusInfo serverStatusInfo, String message) {
        super(serverStatusInfo);
        this.message = message;
    }

    public FlowModelCompileException(@Nonnull ServerStatusInfo serverStatusInfo, String message, Throwable e) {
        // The static type of e is Throwable, so this call resolves to the Throwable constructor
        // with no message parameters, even when e is a FlowOrchestrationException.
        super(serverStatusInfo, e);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
