package com.vallalor.loom.floweditor.services.exceptions;

/**
 * This exception is thrown when an operation fails and it can't be recovered.
 */
public class UnrecoverableServiceException extends ServiceException {

  /**
   * Always reports UNKNOWN_ERROR, with no cause and no params.
   */
  public UnrecoverableServiceException() {
    super(CommonErrors.UNKNOWN_ERROR);
  }

  /**
   * Keeps the cause but still reports UNKNOWN_ERROR as the code.
   */
  public UnrecoverableServiceException(Throwable cause, Object... params) {
    super(cause, CommonErrors.UNKNOWN_ERROR, params);
  }
}
