/*
 * Wraps an order payload and its ApiResponseStatus in the generic response envelope by passing
 * both to the parent constructor.
 */
package com.cyralor.onerx.model.order;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class OrderResponse extends GenericResponseEntity<OrderResponseEntity> {
    public OrderResponse(OrderResponseEntity data, ApiResponseStatus error) {
        super(data, error);
    }
}
