/*
 * Login verification outcome, wrapped by FraudLoginVerifyResponse, with a detected face count and
 * the first failing check.
 */
package com.cyralor.onerx.model.fraud;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FraudLoginVerifyResult {

	@JsonProperty("passed")
	private boolean passed;
	
	@JsonProperty("serviceAvailable")
	private boolean serviceAvailable;
	
	/**
	 * Boxed so it can stay null and be omitted by NON_NULL, like the two strings; passed and
	 * serviceAvailable default to false and are always written.
	 */
	@JsonProperty("facesDetected")
	private Integer facesDetected;
	
	@JsonProperty("firstFailedCheck")
	private String firstFailedCheck;
	
	@JsonProperty("message")
	private String message; // human-readable message for client
}
