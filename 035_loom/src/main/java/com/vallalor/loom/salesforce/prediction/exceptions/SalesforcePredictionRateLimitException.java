/*
 * Argument-free prediction error reported under the rate-limit key; the batch runner retries on
 * it.
 */
package com.vallalor.loom.salesforce.prediction.exceptions;

public class SalesforcePredictionRateLimitException extends SalesforcePredictionException {
  public SalesforcePredictionRateLimitException() {
    super(SalesforcePredictionCommonErrors.RATE_LIMIT_EXCEEDED);
  }
}
