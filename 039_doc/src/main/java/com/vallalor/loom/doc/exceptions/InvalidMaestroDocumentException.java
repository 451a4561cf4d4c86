package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A document whose content breaks a rule of the format (e.g. a parameter value outside its
 * domain). The message id names the broken rule.
 */
public class InvalidMaestroDocumentException extends MaestroDocumentException {
    public InvalidMaestroDocumentException(@Nonnull ServerStatusInfo serverStatusInfo, String messageId,
                                           Object... params) {
        super(serverStatusInfo, messageId, null, params);
    }
}
