/*
 * Wraps a creation-time range under the JSON key createTimeMillisRange, so a search can be
 * narrowed by creation time.
 */
package com.cyralor.onerx.model.search;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class SearchRangeFilter {
	 @JsonProperty("createTimeMillisRange")
	 private CreateTimeMillisRange createTimeMillisRange;
}
