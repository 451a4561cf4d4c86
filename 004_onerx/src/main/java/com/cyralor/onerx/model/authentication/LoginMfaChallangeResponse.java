/*
 * Carries the strings returned for a login MFA step: a security token, a challange and a TOTP QR
 * code.
 */
package com.cyralor.onerx.model.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString(exclude={"securityToken"})
public class LoginMfaChallangeResponse {


    @JsonProperty("securityToken")
    private String securityToken;

    @JsonProperty("challange")
    private String challange;

    @JsonProperty("totpQrCode")
    private String totpQrCode;

}
