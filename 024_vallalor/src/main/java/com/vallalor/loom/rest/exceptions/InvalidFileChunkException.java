package com.vallalor.loom.rest.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Error thrown for invalid file chunk size for the file upload process.
 */
public class InvalidFileChunkException extends InvalidFileUploadException {
  public InvalidFileChunkException(@Nonnull ServerStatusInfo serverStatusInfo) {
    // As a subclass of InvalidFileUploadException, it is caught by handlers for that type.
    super(serverStatusInfo);
  }
}
