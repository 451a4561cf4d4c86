package com.vallalor.loom.rest.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Error thrown from file upload process for an invalid file size.
 */
public class InvalidFileSizeException extends InvalidFileUploadException {
  public InvalidFileSizeException(@Nonnull ServerStatusInfo serverStatusInfo, long maxFileUploadSize) {
    // The size limit becomes the single substitution value passed to the base exception.
    super(serverStatusInfo, maxFileUploadSize);
  }
}
