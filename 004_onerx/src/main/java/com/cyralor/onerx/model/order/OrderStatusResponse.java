/*
 * Wraps an OrderStatusResponseEntity payload and its ApiResponseStatus in the generic response
 * envelope, handing both unchanged to the parent constructor.
 */
package com.cyralor.onerx.model.order;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class OrderStatusResponse  extends GenericResponseEntity<OrderStatusResponseEntity>{
    public OrderStatusResponse(OrderStatusResponseEntity data, ApiResponseStatus error) {
        super(data, error);
    }
}
