/*
 * Flow editor exception carrying a status info and the session id as its single message parameter;
 * it is always non-recoverable.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FlowEditSessionNotFoundException extends FlowEditorException {
    public FlowEditSessionNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo, String sessionId) {
        super(serverStatusInfo, sessionId);
    }
}
