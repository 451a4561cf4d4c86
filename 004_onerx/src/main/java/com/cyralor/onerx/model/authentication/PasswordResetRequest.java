/*
 * Resets a password by OTP: username, OTP and new password, with the all-args constructor in otp,
 * password, username order.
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
public class PasswordResetRequest {
    private String otp;
    private String password;
    private String username;
}
