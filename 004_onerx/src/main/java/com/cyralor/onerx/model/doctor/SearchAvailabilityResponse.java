/*
 * Carries one doctor's availability search result as JSON. Null fields are left out when it is
 * written, and unknown incoming fields are ignored when it is read. Lombok supplies the accessors,
 * builder and both constructors.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class SearchAvailabilityResponse {

	@JsonProperty("doctorId")
	private String doctorId;

	@JsonProperty("doctorName")
	private String doctorName;

	/**
	 * The range bounds are kept as plain strings; nothing here parses or checks their format or
	 * order.
	 */
	@JsonProperty("availableFrom")
	private String availableFrom;

	@JsonProperty("availableTo")
	private String availableTo;

	@JsonProperty("message")
	private String message;
	
	

}
