/*
 * Extends AnalyticsFilter with a customSla integer read from JSON, which defaults to 0 when the
 * key is not supplied.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel
public class OrderAnalyticsFilter extends AnalyticsFilter {

	@JsonProperty("customSla")
	private Integer customSla = 0;

	public OrderAnalyticsFilter(Integer customSla) {
		// Unlike the no-arg constructor, this one can set customSla to null, replacing the 0
		// default.
		this.customSla = customSla;
	}

	public OrderAnalyticsFilter() {
	}
}
