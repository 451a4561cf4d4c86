/*
 * Common parent of the chunk-path, chunk-size, extension and file-size upload errors. Each
 * subclass passes its own substitution values, such as the maximum upload size, through here.
 */
package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Error thrown from file upload process.
 */
public class InvalidFileUploadException extends LoomUserException {
  public InvalidFileUploadException(@Nonnull ServerStatusInfo serverStatusInfo, Object... substitutions) {
    super(serverStatusInfo, "loomRestResourceBundle", substitutions);
  }
}
