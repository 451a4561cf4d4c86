/*
 * Passes the caller's status info and any substitution values, with loomRestResourceBundle, to
 * LoomUserException. Being its own type lets handlers tell it apart from
 * InvalidFileUploadException.
 */
package com.vallalor.loom.rest.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Fatal error thrown ending a chunked file upload session.
 */
public class FatalFileUploadException extends LoomUserException {
  public FatalFileUploadException(@Nonnull ServerStatusInfo serverStatusInfo, Object... substitutions) {
    super(serverStatusInfo, "loomRestResourceBundle", substitutions);
  }
}
