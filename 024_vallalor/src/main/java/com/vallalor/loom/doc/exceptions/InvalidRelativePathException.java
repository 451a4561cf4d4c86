package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A flow file path that is not absolute, so it can't be read or written by the local file service.
 */
public class InvalidRelativePathException extends MaestroDocumentException {
    public InvalidRelativePathException(@Nonnull ServerStatusInfo serverStatusInfo, String path) {
        super(serverStatusInfo, path);
    }
}
