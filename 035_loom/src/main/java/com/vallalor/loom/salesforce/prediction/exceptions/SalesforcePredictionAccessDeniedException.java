/*
 * Raises an access-denied prediction error whose key is reported against the server property.
 */
package com.vallalor.loom.salesforce.prediction.exceptions;

public class SalesforcePredictionAccessDeniedException extends SalesforcePredictionException {
  public SalesforcePredictionAccessDeniedException(String key, Object... info) {
    super(key, info);
  }

}
