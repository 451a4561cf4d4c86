/*
 * Immutable JSON body for a license activation reply, carrying an activation status and an error.
 * Jackson builds it through the @JsonCreator constructor and writes the two final fields under the
 * keys status and error.
 */
package com.vallalor.loom.rest.license;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.license.models.ActivateLicenseKeyStatus;
import com.vallalor.loom.rest.api.Error;

public class ActivateLicenseResponse {

  @JsonProperty("status")
  private final ActivateLicenseKeyStatus status;

  @JsonProperty("error")
  private final Error error;

  /**
   * Neither argument is checked, so either one may be null.
   */
  @JsonCreator
  public ActivateLicenseResponse(ActivateLicenseKeyStatus status, Error error) {
    this.status = status;
    this.error = error;
  }

  public ActivateLicenseKeyStatus getStatus() {
    return status;
  }

  public Error getError() {
    return error;
  }
}
