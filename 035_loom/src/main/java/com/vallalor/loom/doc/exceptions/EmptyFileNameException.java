package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A file input whose file name is blank.
 */
public class EmptyFileNameException extends MaestroDocumentException {
    public EmptyFileNameException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo);
    }
}
