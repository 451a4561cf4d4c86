/*
 * User exception for failing to read a text file's metadata. The file name and error message
 * become message parameters and are also kept in private fields with no getters.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class GetTextFileMetadataException extends LangUserException {
    private final String fileName;
    private final String errorMessage;

    public GetTextFileMetadataException(@Nonnull ServerStatusInfo serverStatusInfo, String fileName, String errorMessage) {
        super(serverStatusInfo, fileName, errorMessage);
        this.fileName = fileName;
        this.errorMessage = errorMessage;
    }
}
