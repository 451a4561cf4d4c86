/*
 * Mutable JSON body for a license deactivation reply holding a status and an error. Jackson
 * creates it through the constructor, whose parameters are bound to the keys status and error. The
 * setters let code replace either value afterwards.
 */
package com.vallalor.loom.rest.license;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.license.models.DeactivateLicenseKeyStatus;
import com.vallalor.loom.rest.api.Error;

public class DeactiveLicenseResponse {

  private DeactivateLicenseKeyStatus status;

  private Error error;

  /**
   * No argument is checked, so a response may carry a status, an error, both or neither.
   */
  @JsonCreator
  public DeactiveLicenseResponse(
      @JsonProperty("status") DeactivateLicenseKeyStatus status,
      @JsonProperty("error") Error error) {
    this.status = status;
    this.error = error;
  }

  public DeactivateLicenseKeyStatus getStatus() {
    return status;
  }

  public Error getError() {
    return error;
  }

  public void setStatus(DeactivateLicenseKeyStatus status) {
    this.status = status;
  }

  public void setError(Error error) {
    this.error = error;
  }
}
