/*
 * Holds the token response of a vendor OAuth server, with Jackson mapping its snake_case JSON keys
 * onto these fields.
 */
package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringExclude;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@ToString(exclude = {"accessToken", "encryptedAccessToken", "refreshToken"})
@NoArgsConstructor
public class VendorOauthServerResponseEntity {

    @JsonProperty("access_token")
    @ToStringExclude
    private String accessToken;

    @JsonProperty("encrypted_access_token")
    @ToStringExclude
    private String encryptedAccessToken;

    @JsonProperty("refresh_token")
    @ToStringExclude
    private String refreshToken;

    // Time values stay strings exactly as the JSON supplies them, so no parsing happens here.
    @JsonProperty("expires_in")
    private String expiresIn;

    @JsonProperty("issued_at")
    private String issuedAt;

    @JsonProperty("expires_at")
    private String expiresAt;

    @JsonProperty("session_expires_at")
    private String sessionExpiresAt;

    @JsonProperty("token_type")
    private String tokenType;

}
