package com.vallalor.loom.rest.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Error thrown for an invalid file upload file chunk path.
 */
public class FileChunkPathNotFoundException extends InvalidFileUploadException {
  public FileChunkPathNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo) {
    // Passes no substitutions, so the base receives an empty varargs array.
    super(serverStatusInfo);
  }
}
