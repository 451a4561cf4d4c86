package com.vallalor.loom.doc.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Base of the errors raised while reading, validating, migrating or writing a flow document. The
 * messages live in the {@value #LOOM_DOC_RESOURCE_BUNDLE} bundle.
 */
public class MaestroDocumentException extends LoomUserException {
    public static final String LOOM_DOC_RESOURCE_BUNDLE = "loomDocResourceBundle";

    /**
     * The message id is derived from the exception class (e.g. "LoomIOExceptionMsg").
     */
    public MaestroDocumentException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, LOOM_DOC_RESOURCE_BUNDLE, params);
    }

    public MaestroDocumentException(@Nonnull ServerStatusInfo serverStatusInfo, String messageId, Throwable cause,
                                    Object... params) {
        super(serverStatusInfo, LOOM_DOC_RESOURCE_BUNDLE, messageId, cause, params);
    }
}
