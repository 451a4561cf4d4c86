package com.vallalor.loom.floweditor.services.exceptions;

/** General exception thrown for various services operation error. */
public class ServiceOperationException extends ServiceException {
  /**
   * The caller supplies the error code; params are passed on unchanged.
   */
  public ServiceOperationException(String errorCode, Object... params) {
    super(errorCode, params);
  }
}
