/*
 * Forwards the caller's error code and message parameters to ServiceException unchanged.
 */
package com.vallalor.loom.floweditor.services.exceptions;

public class OperationNotAllowedException extends ServiceException {
  public OperationNotAllowedException(String errorCode, Object... params) {
    super(errorCode, params);
  }
}
