package com.vallalor.loom.rest.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Error thrown from file upload process for an invalid file extension.
 */
public class InvalidFileExtensionException extends InvalidFileUploadException {
  public InvalidFileExtensionException(@Nonnull ServerStatusInfo serverStatusInfo) {
    // As a subclass of InvalidFileUploadException, it is caught by handlers for that type.
    super(serverStatusInfo);
  }
}
