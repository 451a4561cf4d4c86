/*
 * Response type for order search, built on the shared generic response.
 */
package com.cyralor.onerx.model.order;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class SearchOrderResponse extends GenericResponseEntity<SearchOrderResponseEntity> {

    /**
     * Passes the data and the status straight to the parent constructor.
     */
    public SearchOrderResponse(SearchOrderResponseEntity data, ApiResponseStatus error) {
        super(data, error);
    }
}
