package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A software version, asked for by its version string, that names no released version this
 * software knows, so no document can be moved to it.
 */
public class IncompatibleSoftwareVersionException extends MaestroDocumentException {
    public IncompatibleSoftwareVersionException(@Nonnull ServerStatusInfo serverStatusInfo, String softwareVersion) {
        super(serverStatusInfo, softwareVersion);
    }
}
