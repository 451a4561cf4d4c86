/*
 * Argument-free prediction error reported under the not-found key on the server property.
 */
package com.vallalor.loom.salesforce.prediction.exceptions;

public class SalesforcePredictionNotFoundException extends SalesforcePredictionException {
  public SalesforcePredictionNotFoundException() {
    super(SalesforcePredictionCommonErrors.NOT_FOUND);
  }
}
