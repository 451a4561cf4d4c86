package com.cyralor.onerx.service.constant;

/**
 * The purpose for which an OTP is used.
 */
public enum OtpEnums {

	/** OTP sent to finish a multi-factor login. */
	MFA,
	
	/** OTP sent to verify ownership of an email address. */
	EMAIl_VERIFICATION,
	
	/** OTP sent to verify ownership of a mobile number. */
	MOBILE_VERIFICATION,
	
	/** OTP sent to reset a password that was identified by email. */
	EMAIL_PASSWORD_RESET,
	
	/** OTP sent to reset a password that was identified by phone number. */
	PHONE_PASSWORD_RESET,
	
	/** OTP sent to complete a phone login. */
	LOGIN
}
