package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A reference to a flow parameter that the document does not define.
 */
public class UnknownParameterException extends MaestroDocumentException {
    public UnknownParameterException(@Nonnull ServerStatusInfo serverStatusInfo, String parameter) {
        super(serverStatusInfo, parameter);
    }
}
