package com.cyralor.onerx.service.constant;

/**
 * Lifecycle state of an OTP attempt.
 */
public enum OtpStatusEnum {
	
	/** The OTP has been issued and is awaiting verification. */
	PENDING,
	
	/** The OTP has been verified and consumed. */
	VERIFIED,
	
	/** The OTP can no longer be used. */
	EXPIRED
}
