/*
 * Same envelope as the consent status response, typed for FraudLoginVerifyResult; the constructor
 * hands payload and error status to GenericResponseEntity.
 */
package com.cyralor.onerx.model.fraud;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class FraudLoginVerifyResponse extends GenericResponseEntity<FraudLoginVerifyResult> {

	public FraudLoginVerifyResponse(FraudLoginVerifyResult data, ApiResponseStatus error) {
		super(data, error);
	}
}
