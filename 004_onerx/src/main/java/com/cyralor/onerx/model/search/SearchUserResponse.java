/*
 * Fixes the generic response wrapper for user searches: its data is a page of UserDetails, paired
 * with an ApiResponseStatus.
 */
package com.cyralor.onerx.model.search;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.common.model.PaginatedResponseEntity;
import com.cyralor.onerx.model.user.UserDetails;

public class SearchUserResponse extends GenericResponseEntity<PaginatedResponseEntity<UserDetails>>{

	/**
	 * Adds no state of its own; both arguments go straight to the parent constructor.
	 */
	public SearchUserResponse(PaginatedResponseEntity<UserDetails> data,ApiResponseStatus error) {
		super(data, error);
	}
}
