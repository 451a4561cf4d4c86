/*
 * Flow editor exception that forwards a storage key as its only message parameter, together with
 * the status info; it is never marked recoverable.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FlowEditSessionNotFoundByStorageKeyException extends FlowEditorException {
    public FlowEditSessionNotFoundByStorageKeyException(@Nonnull ServerStatusInfo serverStatusInfo, String storageKey) {
        super(serverStatusInfo, storageKey);
    }
}
