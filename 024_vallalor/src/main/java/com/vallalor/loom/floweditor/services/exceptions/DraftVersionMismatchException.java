package com.vallalor.loom.floweditor.services.exceptions;

/**
 * This exception is thrown if the draft operation fails because the provided version is not up to
 * date with the version on the server.
 */
public class DraftVersionMismatchException extends ServiceException {
  /**
   * The code is always DRAFT_VERSION_MISMATCH; params are passed on unchanged.
   */
  public DraftVersionMismatchException(Object... params) {
    super(CommonErrors.DRAFT_VERSION_MISMATCH, params);
  }
}
