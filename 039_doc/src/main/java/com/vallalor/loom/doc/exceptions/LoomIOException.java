package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A file system error while reading or writing flow files; the message id tells what failed.
 */
public class LoomIOException extends MaestroDocumentException {
    public LoomIOException(@Nonnull ServerStatusInfo serverStatusInfo, String messageId, Object... params) {
        super(serverStatusInfo, messageId, null, params);
    }
}
