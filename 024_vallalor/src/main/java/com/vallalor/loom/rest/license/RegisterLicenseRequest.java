/*
 * Mutable JSON body for a license registration request: a license id plus a map from registration
 * field names to values. Jackson can create it with the no-argument constructor and then fill it
 * through the annotated fields or the setters.
 */
package com.vallalor.loom.rest.license;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class RegisterLicenseRequest {

  @JsonProperty("licenseId")
  private String licenseId;

  @JsonProperty("registrationFields")
  private HashMap<String, String> registrationFields;

  public RegisterLicenseRequest() {}

  /**
   * The given map is stored as-is, so later changes to it show through getRegistrationFields.
   */
  public RegisterLicenseRequest(String licenseId, HashMap<String, String> registrationFields) {
    this.licenseId = licenseId;
    this.registrationFields = registrationFields;
  }

  public String getLicenseId() {
    return licenseId;
  }

  public void setLicenseId(String licenseId) {
    this.licenseId = licenseId;
  }

  public HashMap<String, String> getRegistrationFields() {
    return registrationFields;
  }

  public void setRegistrationFields(HashMap<String, String> registrationFields) {
    this.registrationFields = registrationFields;
  }
}
