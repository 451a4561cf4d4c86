/*
 * Carries the username for which an OTP is requested, with builder and toBuilder.
 */
package com.cyralor.onerx.model.authentication;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class OtpRequest {
    private String username;
}
