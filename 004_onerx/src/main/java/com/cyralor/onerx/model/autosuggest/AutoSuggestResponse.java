/*
 * Wraps autosuggest entries and an ApiResponseStatus in the shared generic response envelope by
 * passing both to the parent constructor.
 */
package com.cyralor.onerx.model.autosuggest;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class  AutoSuggestResponse extends GenericResponseEntity<List<AutoSuggest>> {

    public AutoSuggestResponse(final List<AutoSuggest> data, final ApiResponseStatus error) {
        super(data, error);
    }
}
