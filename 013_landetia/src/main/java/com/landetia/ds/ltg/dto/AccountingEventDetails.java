/*
 * Holds the query parameters of a request as a nested value. The adapter is left out of JSON. The
 * generated constructor reads reqQuery once and rejects a null map.
 */
package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.landetia.ds.ltg.util.RequestInfoAdapter;

import java.util.Map;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableAccountingEventDetails.class)
@JsonDeserialize(as = ImmutableAccountingEventDetails.class)
@Value.Immutable
public interface AccountingEventDetails {

	@JsonIgnore
	RequestInfoAdapter requestInfoAdapter();

	@Value.Derived
	default Map<String, Object> reqQuery() {
		return requestInfoAdapter().queryParameters();
	}
}
