package com.vallalor.loom.doc.exceptions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * A flow file whose JSON cannot be read or written as a flow document.
 */
public class CorruptLoomFileException extends MaestroDocumentException {
    private final File file;

    public CorruptLoomFileException(@Nonnull ServerStatusInfo serverStatusInfo, JsonProcessingException cause,
                                    File file) {
        super(serverStatusInfo, "CorruptLoomFileExceptionMsg", cause, file.getPath(), cause.getOriginalMessage());
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
