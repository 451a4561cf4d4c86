/*
 * Argument-free prediction error for unknown failures, reported under the unknown-error key on the
 * server.
 */
package com.vallalor.loom.salesforce.prediction.exceptions;

public class SalesforcePredictionUnknownException extends SalesforcePredictionException {
  public SalesforcePredictionUnknownException() {
    super(SalesforcePredictionCommonErrors.UNKNOWN_ERROR);
  }
}
