/*
 * Carries a status info and a storage key, forwarding the key as the lone message parameter; the
 * error is always reported as not recoverable.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Flow edit session timeout state.
 */
public class FlowEditSessionTimeoutStorageKeyException extends FlowEditorException {
    public FlowEditSessionTimeoutStorageKeyException(@Nonnull ServerStatusInfo serverStatusInfo, String storageKey) {
        super(serverStatusInfo, storageKey);
    }
}
