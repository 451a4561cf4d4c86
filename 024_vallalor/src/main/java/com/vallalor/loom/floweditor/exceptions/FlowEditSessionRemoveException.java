/*
 * Flow editor exception keyed by a session id, which it forwards with the status info; a second
 * constructor also takes an exception, and both forms leave the error marked non-recoverable.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FlowEditSessionRemoveException extends FlowEditorException {
    public FlowEditSessionRemoveException(@Nonnull ServerStatusInfo serverStatusInfo, String sessionId) {
        super(serverStatusInfo, sessionId);
    }

    public FlowEditSessionRemoveException(@Nonnull ServerStatusInfo serverStatusInfo, String sessionId, Exception e) {
        super(serverStatusInfo, sessionId, e);
    }
}
