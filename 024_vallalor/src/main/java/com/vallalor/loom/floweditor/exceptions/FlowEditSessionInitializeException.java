/*
 * Flow editor exception built from a status info, optionally along with a triggering exception; it
 * passes no message parameters of its own and is always marked non-recoverable.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FlowEditSessionInitializeException extends FlowEditorException {
    public FlowEditSessionInitializeException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo);
    }

    public FlowEditSessionInitializeException(@Nonnull ServerStatusInfo serverStatusInfo, Exception e) {
        super(serverStatusInfo, e);
    }
}
