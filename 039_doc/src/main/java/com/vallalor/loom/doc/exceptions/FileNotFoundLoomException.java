package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * A flow file, or a file it refers to, that does not exist.
 */
public class FileNotFoundLoomException extends MaestroDocumentException {
    private final File file;

    public FileNotFoundLoomException(@Nonnull ServerStatusInfo serverStatusInfo, File file) {
        super(serverStatusInfo, file.getPath());
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
