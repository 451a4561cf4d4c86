package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A document that cannot be moved between format versions.
 */
public class InvalidDocumentMigrationException extends MaestroDocumentException {
    public InvalidDocumentMigrationException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, params);
    }
}
