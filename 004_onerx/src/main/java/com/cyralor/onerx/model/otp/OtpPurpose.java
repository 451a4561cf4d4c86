/*
 * Names the purposes a one-time code verification can be for.
 */
package com.cyralor.onerx.model.otp;

public enum OtpPurpose {
    EMAIL_VERIFICATION,
    PHONE_VERIFICATION,
    PASSWORD_RESET,
    MFA
}
