/*
 * Consent status payload, wrapped by FraudConsentStatusResponse, telling whether and when consent
 * was given, plus two flags.
 */
package com.cyralor.onerx.model.fraud;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response object for fraud consent status
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FraudConsentStatus {
	
	@JsonProperty("consentGiven")
	private boolean consentGiven;
	
	/**
	 * Boxed, so it stays null until set and NON_NULL then omits it; the three primitive booleans
	 * default to false and are always serialized.
	 */
	@JsonProperty("consentTimeMillis")
	private Long consentTimeMillis; // Epoch millis when consent was given
	
	@JsonProperty("auditEnabled")
	private boolean auditEnabled;
	
	@JsonProperty("loginValidationBypass")
	private boolean loginValidationBypass;
}
