/*
 * Exception for an extensibility node whose extension type no packager handles. It passes the type
 * to the base class as the only message parameter and also keeps it so callers can read it back.
 */
package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An extensibility node whose extension type has no packager.
 */
public class UnknownExtensibilityPluginLoomException extends MaestroDocumentException {
    private final String extensionType;

    public UnknownExtensibilityPluginLoomException(@Nonnull ServerStatusInfo serverStatusInfo, String extensionType) {
        super(serverStatusInfo, extensionType);
        this.extensionType = extensionType;
    }

    public String getExtensionType() {
        return extensionType;
    }
}
