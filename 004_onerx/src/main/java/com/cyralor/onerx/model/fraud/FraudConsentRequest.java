/*
 * Request body that carries a device description and a browser fingerprint as plain strings, with
 * Lombok accessors, a builder and both constructors.
 */
package com.cyralor.onerx.model.fraud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Unknown incoming JSON keys are ignored rather than failing deserialization, and null fields are
 * left out of serialized output.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FraudConsentRequest {
	
	@JsonProperty("deviceInfo")
	private String deviceInfo;
	
	@JsonProperty("browserFingerprint")
	private String browserFingerprint;
}
