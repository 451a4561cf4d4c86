/*
 * Holds the number of matching value concepts as a primitive long.
 */
package com.vallalor.semantics.api.contract.valueConceptService;

public class CountValueConceptsResponse {
  public long count;

  public CountValueConceptsResponse(long count) {
    this.count = count;
  }
}
