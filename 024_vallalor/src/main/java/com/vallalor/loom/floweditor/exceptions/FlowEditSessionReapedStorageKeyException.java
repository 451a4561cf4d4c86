/*
 * Flow editor exception built from a status info, with the storage key as its only message
 * parameter; nothing here ever marks it recoverable.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Flow edit session reaped state.
 */
public class FlowEditSessionReapedStorageKeyException extends FlowEditorException{
    public FlowEditSessionReapedStorageKeyException(@Nonnull ServerStatusInfo serverStatusInfo, String storageKey) {
        super(serverStatusInfo, storageKey);
    }
}
