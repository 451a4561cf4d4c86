/*
 * Base of the orchestration errors. Each constructor hands the status info to LoomUserException;
 * most also name the flow orchestration resource bundle and pass the message parameters, while the
 * constructors taking a FlowOrchestrationException cause pass only the status info and the cause.
 * A recoverable flag can be set at construction and is read through isRecoverableError;
 * constructors without the boolean leave it false.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Parent class of exceptions thrown from the Orchestrator.  Uses the Loom resource bundle for getting descriptions for
 * the error code.
 *
 */
public class FlowOrchestrationException extends LoomUserException {

    /**
     * This bundle name is passed to LoomUserException so that the description for the error code
     * is looked up in it.
     */
    static final String LOOM_FLOW_ORCHESTRATION_RESOURCE_BUNDLE = "loomFlowOrchestrationResourceBundle";

    private boolean isRecoverableError = false;

    public FlowOrchestrationException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, LOOM_FLOW_ORCHESTRATION_RESOURCE_BUNDLE, params);
    }

    public FlowOrchestrationException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable t, Object... params) {
        super(serverStatusInfo, LOOM_FLOW_ORCHESTRATION_RESOURCE_BUNDLE, t, params);
    }

    /**
     * This overload wins over the Throwable one only when the argument's static type is
     * FlowOrchestrationException, and it passes no bundle name or parameters.
     */
    public FlowOrchestrationException(@Nonnull ServerStatusInfo serverStatusInfo, FlowOrchestrationException cause) {
        super(serverStatusInfo, cause);
    }

    public FlowOrchestrationException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError,
            Object... params) {
        super(serverStatusInfo, LOOM_FLOW_ORCHESTRATION_RESOURCE_BUNDLE, params);
        this.isRecoverableError = isRecoverableError;
    }

    public FlowOrchestrationException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError,
            Throwable t, Object... params) {
        super(serverStatusInfo, LOOM_FLOW_ORCHESTRATION_RESOURCE_BUNDLE, t, params);
        this.isRecoverableError = isRecoverableError;
    }

    public FlowOrchestrationException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError, FlowOrchestrationException cause) {
        super(serverStatusInfo, cause);
        this.isRecoverableError = isRecoverableError;
    }

    public boolean isRecoverableError() {
        return isRecoverableError;
    }
}
