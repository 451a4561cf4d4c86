/*
 * Binds the generic response envelope to FraudConsentStatus, so a status payload and an
 * ApiResponseStatus travel together.
 */
package com.cyralor.onerx.model.fraud;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

/**
 * Generic response wrapper for Fraud Consent Status
 */
public class FraudConsentStatusResponse extends GenericResponseEntity<FraudConsentStatus> {
	
	public FraudConsentStatusResponse(FraudConsentStatus data, ApiResponseStatus error) {
		super(data, error);
	}
}
