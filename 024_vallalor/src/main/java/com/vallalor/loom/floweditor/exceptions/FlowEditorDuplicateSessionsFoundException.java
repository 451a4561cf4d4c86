/*
 * Flow editor exception that reports a session id as its sole message parameter, with the given
 * status info, and is never flagged recoverable.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Flow editor exception for any duplicate sessions scanning.
 */
public class FlowEditorDuplicateSessionsFoundException extends FlowEditorException {
    public FlowEditorDuplicateSessionsFoundException(@Nonnull ServerStatusInfo serverStatusInfo, String sessionId) {
        super(serverStatusInfo, sessionId);
    }
}
