/*
 * Wraps a single Integer under the JSON key useTemplate, and omits it from output when null.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class UseTemplate {

	/**
	 * Boxed Integer, so an absent value stays null instead of defaulting to zero.
	 */
	@JsonProperty("useTemplate")	
	private Integer useTemplate;
	
	
	
}
