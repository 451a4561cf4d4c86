/*
 * Carries an identifier, a purpose and the submitted one-time code as JSON; Lombok's @Data
 * supplies the accessors, equals, hashCode and toString.
 */
package com.cyralor.onerx.model.otp;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class OtpVerifyRequest {

    @JsonProperty("identifier")
    private String identifier;

    @JsonProperty("purpose")
    private OtpPurpose purpose;

    @JsonProperty("otpCode")
    private String otpCode;
}
