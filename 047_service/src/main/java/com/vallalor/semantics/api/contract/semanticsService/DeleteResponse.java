/*
 * Tells whether the item a delete request named was found.
 */
package com.vallalor.semantics.api.contract.semanticsService;

public class DeleteResponse {
  public boolean found;

  public DeleteResponse(boolean found) {
    this.found = found;
  }
}
