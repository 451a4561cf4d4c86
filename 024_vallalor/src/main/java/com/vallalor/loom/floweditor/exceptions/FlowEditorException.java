/*
 * Base for flow editor errors, with six constructors. Four of them pass the status info to the
 * parent together with a fixed resource bundle name and any message parameters or throwable. The
 * two that take a FlowEditorException cause pass only the status info and that cause. Every
 * constructor also fixes whether the error is recoverable, and it defaults to false when no flag
 * is given.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FlowEditorException extends LoomUserException {
    static final String FLOW_EDITOR_RESOURCE_BUNDLE = "loomFlowEditorResourceBundle";

    // True when the thrown error can be recovered from by user interaction.
    private boolean isRecoverableError;

    public FlowEditorException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, FLOW_EDITOR_RESOURCE_BUNDLE, params);
        isRecoverableError = false;
    }

    public FlowEditorException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable t, Object... params) {
        super(serverStatusInfo, FLOW_EDITOR_RESOURCE_BUNDLE, t, params);
        isRecoverableError = false;
    }

    /**
     * Hands the cause straight to the parent, with no bundle name or message parameters.
     */
    public FlowEditorException(@Nonnull ServerStatusInfo serverStatusInfo, FlowEditorException cause) {
        super(serverStatusInfo, cause);
        isRecoverableError = false;
    }

    public FlowEditorException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError,
                               Object... params) {
        super(serverStatusInfo, FLOW_EDITOR_RESOURCE_BUNDLE, params);
        this.isRecoverableError = isRecoverableError;
    }

    public FlowEditorException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError,
                               Throwable t, Object... params) {
        super(serverStatusInfo, FLOW_EDITOR_RESOURCE_BUNDLE, t, params);
        this.isRecoverableError = isRecoverableError;
    }

    public FlowEditorException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError,
                               FlowEditorException cause) {
        super(serverStatusInfo, cause);
        this.isRecoverableError = isRecoverableError;
    }

    /**
     * Only the three constructors that take a boolean flag can make this true; the other three
     * always set false.
     */
    public boolean isRecoverableError() {
        return isRecoverableError;
    }
}
