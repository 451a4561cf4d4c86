/*
 * Mutable Jackson bean recording which authentication option a connection uses and whether it uses
 * OAuth. The JSON names match the field names.
 */
package com.vallalor.loom.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConnectionAuthenticationInfo {
  @JsonProperty("selectedAuthenticationOption")
  private AuthenticationOption selectedAuthenticationOption;

  /**
   * Boxed Boolean, so an absent value stays null rather than false.
   */
  @JsonProperty("usesOAuth")
  private Boolean usesOAuth;

  public AuthenticationOption getSelectedAuthenticationOption() {
    return selectedAuthenticationOption;
  }

  public void setSelectedAuthenticationOption(AuthenticationOption selectedAuthenticationOption) {
    this.selectedAuthenticationOption = selectedAuthenticationOption;
  }

  public Boolean getUsesOAuth() {
    return usesOAuth;
  }

  public void setUsesOAuth(Boolean usesOAuth) {
    this.usesOAuth = usesOAuth;
  }
}
