/*
 * Mutable JSON body for a license registration reply, pairing a registration status with an error.
 * Jackson builds it through the constructor bound to the keys status and error, and the setters
 * allow either value to change afterwards.
 */
package com.vallalor.loom.rest.license;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.license.models.RegisterLicenseStatus;
import com.vallalor.loom.rest.api.Error;

public class RegisterLicenseResponse {

  private RegisterLicenseStatus status;

  private Error error;

  /**
   * No argument is checked, so status and error may each be null in any combination.
   */
  @JsonCreator
  public RegisterLicenseResponse(
      @JsonProperty("status") RegisterLicenseStatus status,
      @JsonProperty("error") Error error) {
    this.status = status;
    this.error = error;
  }

  public RegisterLicenseStatus getStatus() {
    return status;
  }

  public Error getError() {
    return error;
  }

  public void setStatus(RegisterLicenseStatus status) {
    this.status = status;
  }

  public void setError(Error error) {
    this.error = error;
  }
}
