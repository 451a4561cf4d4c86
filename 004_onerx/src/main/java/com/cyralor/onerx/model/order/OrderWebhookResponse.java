/*
 * Wraps an OrderWebhookResponseEntity payload and an ApiResponseStatus in the generic response
 * type, passing both unchanged to the parent constructor.
 */
package com.cyralor.onerx.model.order;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class OrderWebhookResponse extends GenericResponseEntity<OrderWebhookResponseEntity> {

    public OrderWebhookResponse(final OrderWebhookResponseEntity data, final ApiResponseStatus error) {
        super(data, error);
    }
}
