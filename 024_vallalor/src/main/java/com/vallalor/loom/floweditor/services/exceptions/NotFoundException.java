/*
 * Passes a caller-chosen error code and parameters straight to ServiceException.
 */
package com.vallalor.loom.floweditor.services.exceptions;

public class NotFoundException extends ServiceException {
  public NotFoundException(String errorCode, Object... params) {
    super(errorCode, params);
  }
}
