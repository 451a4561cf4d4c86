/*
 * Holds one vendor's authorization-server settings: the auth URL and module plus three key/value
 * pairs for the credential id, secret and grant. Lombok generates the accessors, equals/hashCode
 * and a builder.
 */
package com.cyralor.onerx.service.pojo;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString(of = {"id", "vendorId", "authUrl", "authModule"})
public class VendorAuthServerConfig {

  private int id;
  private String vendorId;
  private String authUrl;
  private String authModule;
  private String credentialIdKey;
  private String credentialIdValue;
  private String credentialSecretKey;
  private String credentialSecretValue;
  private String credentialGrantKey;
  private String credentialGrantValue;

  public VendorAuthServerConfig(){}

  // Parameters follow the field declaration order, which the class-level builder relies on when
  // build() calls this constructor.
  public VendorAuthServerConfig(int id, String vendorId, String authUrl, String authModule,
  String credentialIdKey, String credentialIdValue,
  String credentialSecretKey, String credentialSecretValue,
                                String credentialGrantKey, String credentialGrantValue) {
    this.id = id;
    this.vendorId = vendorId;
    this.authUrl = authUrl;
    this.authModule = authModule;
    this.credentialIdKey = credentialIdKey;
    this.credentialIdValue = credentialIdValue;
    this.credentialSecretKey = credentialSecretKey;
    this.credentialSecretValue = credentialSecretValue;
    this.credentialGrantKey = credentialGrantKey;
    this.credentialGrantValue = credentialGrantValue;
  }
}
