/*
 * Holds the numeric identifier returned after OTP verification, serialized under the key
 * identifierId.
 */
package com.cyralor.onerx.model.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@AllArgsConstructor
@ToString(exclude = {"identifierId"})
@NoArgsConstructor
public class OtpVerificationResponse {

    @JsonProperty(value = "identifierId")
    private Long identifierId;
}
