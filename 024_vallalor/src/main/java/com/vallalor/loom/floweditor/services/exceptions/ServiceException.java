package com.vallalor.loom.floweditor.services.exceptions;

/**
 * Base of the flow editor service exceptions. The error code is the key of the message in the
 * errors bundle, and the params fill its placeholders.
 */
public class ServiceException extends RuntimeException {
  private final String errorCode;
  private final Object[] params;

  public ServiceException(String errorCode, Object... params) {
    super(errorCode);
    this.errorCode = errorCode;
    this.params = params;
  }

  public ServiceException(Throwable cause, String errorCode, Object... params) {
    super(errorCode, cause);
    this.errorCode = errorCode;
    this.params = params;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public Object[] getParams() {
    return params;
  }
}
